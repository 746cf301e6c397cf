/*
 * Keeps the latest file for each config id in memory and lets callers read or observe it. getFile
 * answers from that cache, or starts a fetch through CloudConfigCtrl and returns null. observeFile
 * shares one Observable per config id, and subscribing to it replays the cached file if there is
 * one. watchProvider registers listeners on file providers; each new file updates the cache and is
 * emitted to that id's Observable.
 */
package com.oplus.nearx.cloudconfig.impl

import cache.Logger2 as Logger
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.ConfigProvider
import com.oplus.nearx.cloudconfig.api.FileService
import com.oplus.nearx.cloudconfig.observable.Observable
import com.oplus.nearx.cloudconfig.observable.ObservableSource
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class FileServiceImpl(
    private val cloudConfigCtrl: CloudConfigCtrl,
    private val logger: Logger
) : FileService {

    private fun log(any: Any, tag: String = "FileService") {
        logger.d(tag, any.toString())
    }

    private val fileMap = ConcurrentHashMap<String, File>()

    private val configObservableMap = ConcurrentHashMap<String, Observable<File>>()

    override fun files(): List<File> = fileMap.values.toList()

    override fun getFile(configId: String): File? {

        val cacheFile = fileMap[configId]

        if (cacheFile != null) return cacheFile


        // On a miss, the fetch is only started and null is returned at once; the file reaches
        // fileMap later through a listener set up in watchProvider.
        cloudConfigCtrl.fetchFile(configId)

        log("config【${configId}】 is uncached, check file online .. ")

        return null
    }


    override fun observeFile(configId: String): Observable<File> {


        var fileObservable = configObservableMap[configId]

        if (fileObservable == null) {

            // A fetch starts only when this id has no Observable yet.
            cloudConfigCtrl.fetchConfig(configId, 2)

            fileObservable = Observable.create(object : ObservableSource<File> {

                override fun subscribe(subscriber: (file: File) -> Unit) {

                    // A new subscriber gets the cached file at once; if none is cached, it gets
                    // nothing now, and getFile starts another fetch.
                    getFile(configId)?.let(subscriber)

                }
            }, {
                // Once the entry is removed, the next observeFile call builds a new Observable and
                // fetches again.
                configObservableMap.remove(configId)
            })
            // another thread may have registered an observable in the meantime
            fileObservable = configObservableMap.putIfAbsent(configId, fileObservable) ?: fileObservable
        }


        return fileObservable!!

    }


    internal fun watchProvider(provider: ConfigProvider<*>) {

        if (provider is FileConfigProvider) {

            provider.addListener { configId, file ->

                val oldFile = fileMap[configId]

                // File equality compares paths, so a file reported again under the same path is
                // neither stored nor emitted.
                if (oldFile != file) {
                    fileMap[configId] = file

                    // Keys are unique, so this reaches at most one Observable.
                    configObservableMap.filter { it.key == configId }
                        .forEach {
                            it.value.emit(file)
                        }

                    log(
                        "on File configChanged: $configId -> $file .."
                    )
                }
            }
        }

        if (provider is FileWatchProvider) {

            provider.addListener { configId, file ->

                val oldFile = fileMap[configId]

                if (oldFile != file) {
                    fileMap[configId] = file

                    configObservableMap.filter { it.key == configId }
                        .forEach {
                            it.value.emit(file)
                        }

                    log(
                        "on File configChanged: $configId -> $file .."
                    )
                }
            }
        }
    }
}
