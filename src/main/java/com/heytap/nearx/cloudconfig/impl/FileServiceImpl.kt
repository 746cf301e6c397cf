/*
 * Holds the latest File known for each config id and turns provider updates into emissions on
 * per-id Observables. Providers passed to watchProvider push (configId, file) pairs, which replace
 * the cached file and are emitted only when the file differs. file() returns the cached file and,
 * on a miss, asks CloudConfigCtrl to fetch the config, so the answer arrives later through a
 * provider listener. observeFile shares one Observable per id and removes it from the map when its
 * end callback runs.
 */
package com.heytap.nearx.cloudconfig.impl

import cloudconfig.internal.FileService2
import cloudconfig.internal.WatchableProvider
import cache.Logger2
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.observable.OnSubscribe2
import java.io.File
import java.util.concurrent.ConcurrentHashMap

internal class FileServiceImpl(private val cloudconfig: CloudConfigCtrl, private val logger: Logger2) :
    FileService2 {

    private val fileMap: ConcurrentHashMap<String, File> = ConcurrentHashMap()

    private val configObservableMap: ConcurrentHashMap<String, Observable<File>> =
        ConcurrentHashMap()

    /**
     * Returns null on a miss; the fetched file later reaches fileMap through a listener set in
     * watchProvider.
     */
    override fun file(configId: String): File? {
        val fileX = fileMap[configId]
        if (fileX == null) {
            cloudconfig.fetchConfig(configId)
            log("config【$configId】 is uncached, check file online .. ")
        }
        return fileX
    }

    override fun listFiles(): List<File> {
        return fileMap.values.toList()
    }

    /**
     * A provider that is both a ListProvider and a ManifestProvider gets both listeners. Both
     * listeners treat a missing previous file as a change and emit to the one Observable stored
     * for that id, if any.
     */
    fun watchProvider(provider: WatchableProvider<*>) {
        if (provider is ListProvider) {
            provider.setListener { configId, file ->
                val preFile = fileMap[configId]
                if (preFile != file) {
                    fileMap[configId] = file
                    val observableList = configObservableMap.filterKeys { it == configId }
                    observableList.forEach {
                        it.value.emit(file)
                    }
                    log("on File configChanged: $configId -> $file ..")
                }
            }
        }

        if (provider is ManifestProvider) {
            provider.setFileListener { configId, file ->
                val preFile = fileMap[configId]
                if (preFile != file) {
                    fileMap[configId] = file
                    val observableList = configObservableMap.filterKeys { it == configId }
                    observableList.forEach {
                        it.value.emit(file)
                    }
                    log("on File configChanged: $configId -> $file ..")
                }
            }
        }
    }

    /**
     * requestConfig runs before putIfAbsent, so two concurrent first calls may both request the
     * config. Only one Observable is kept.
     */
    override fun observeFile(configId: String): Observable<File> {
        var observable = configObservableMap[configId]
        if (observable == null) {
            cloudconfig.requestConfig(configId, 2)
            observable = Observable.create(object : OnSubscribe2<File> {
                override fun call(subscriber: Function1<File, Unit>) {
                    // A new subscriber gets the cached file at once; on a miss, file() triggers a
                    // fetch.
                    file(configId)?.let { subscriber(it) }
                }
            }, {
                configObservableMap.remove(configId)
            })
            val preObservable = configObservableMap.putIfAbsent(configId, observable)
            if (preObservable != null) {
                observable = preObservable
            }
        }
        return observable
    }

    fun log(message: Any, tag: String = "FileService") {
        logger.debug(tag, message.toString())
    }
}
