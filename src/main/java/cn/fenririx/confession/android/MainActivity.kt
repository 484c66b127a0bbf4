package cn.fenririx.confession.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole screen is the ConfessionApp composable, set as content here.
        setContent {
            ConfessionApp()
        }
    }
}
