package cn.fenririx.confession.android

// Action of the persona attribute editor row that does nothing
internal val personaAttributeEditorRowAction: () -> Unit = {}
