/*
 * Keeps an in-memory map from config id to its latest file and lets callers read it directly or
 * observe it. Providers registered through watch push changed files into the map and notify any
 * observable for that id. When no file is cached, file asks the config controller to preload.
 * Observables are cached per id and removed again by their cleanup callback.
 */
package com.heytap.nearx.tangramconfig.impl

import cache.Logger2 as Logger

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.api.FileService
import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.tangramconfig.observable.OnSubscribe

import java.io.File
import java.util.concurrent.ConcurrentHashMap

internal class FileServiceImpl(
    private val cloudconfig: TangramConfigCtrl,
    private val logger: Logger
) :
    FileService {

    private fun print(o: Any, tag: String = "FileService") = logger.log(tag, o.toString())

    private val fileMap = ConcurrentHashMap<String, File>()

    private val configObservableMap = ConcurrentHashMap<String, Observable<File>>()

    override fun file(configId: String): File? {
        val file = fileMap[configId]
        return if (file != null) {
            file
        } else {
            // A miss starts a preload but still returns null now, so the file only arrives later
            // through watch.
            cloudconfig.preloadIfConfigUnExists(configId)
            print("config【$configId】 is uncached, check file online .. ")
            null
        }
    }

    override fun listFiles(): List<File> {
        return fileMap.values.toList()
    }

    override fun observeFile(configId: String): Observable<File> {
        val provider = configObservableMap[configId]
        return if (provider != null) {
            provider
        } else {
            cloudconfig.newEntityProvider(configId, 2)
            Observable.create(
                object : OnSubscribe<File> {
                    override fun call(subscriber: (File) -> Unit) {
                        // On subscribe, the currently cached file is delivered at once if there is
                        // one; a missing file emits nothing.
                        this@FileServiceImpl.file(configId)?.let(subscriber)
                    }
                },
                { configObservableMap.remove(configId) },
                cloudconfig.productId, configId
            ).run {
                // If another thread stored an observable first, that one is returned and this one
                // is dropped, so each id keeps one shared observable.
                configObservableMap.putIfAbsent(configId, this) ?: this
            }
        }
    }

    internal fun watch(provider: EntityProvider<*>) {
        if (provider is EntityFileProvider) {
            provider.observeFileChanged { configId, file ->
                if (fileMap[configId] != file) {
                    fileMap[configId] = file
                    configObservableMap.filter { it.key == configId }
                        .forEach { it.value(file) }
                    print("on File configChanged: $configId -> $file ..")
                }
            }
        }

        // Plugin file providers get the same handling; a provider matching both types registers
        // both callbacks.
        if (provider is EntityPluginFileProvider) {
            provider.observeFileChanged { configId, file ->
                if (fileMap[configId] != file) {
                    fileMap[configId] = file
                    configObservableMap.filter { it.key == configId }
                        .forEach { it.value(file) }
                    print("on File configChanged: $configId -> $file ..")
                }
            }
        }
    }
}
