package app.common

import java.io.File

/**
 * The directories whose direct files a recording or attachment digest may read: the given root
 * itself (the app's NoNetChatFiles folder), as the attachment copy rule requires.
 */
fun recordingDirectories(root: File): List<File> = listOf(root)
