package com.heytap.nearx.tangramconfig.api

import com.heytap.nearx.tangramconfig.observable.Observable
import java.io.File

/**
 * The stored files of file configs: the one of a config if stored, all of them, or an observable
 * that gives a config's file whenever it changes.
 */
interface FileService {
    fun file(configId: String): File?

    fun listFiles(): List<File>

    fun observeFile(configId: String): Observable<File>
}
