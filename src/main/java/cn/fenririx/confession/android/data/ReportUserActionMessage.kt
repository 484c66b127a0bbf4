package cn.fenririx.confession.android.data

/**
 * Emits the message on events for the UI's toast; events buffers 16, beyond that it is dropped.
 */
fun ConfessionRepository.reportUserActionMessage(message: String) {
    _events.tryEmit(message)
}
