/*
 * Stores HTTP DNS cache data in one SQLite database opened through TapDatabase: domain unit sets,
 * whitelisted domains, server hosts, address records and per-IP records. getOrCreate builds a
 * single shared instance and opens its database, and close releases both so a later getOrCreate
 * opens the database again. Reads use parameterized QueryParams capped at DEFAULT_LIMIT rows,
 * while writes run inside database.transaction, usually deleting the matching rows before
 * inserting replacements, with string values escaped by sqlLiteral. Each query and update method
 * catches exceptions, logs them through the optional logger, and returns an empty result, null or
 * nothing instead of throwing. AddressInfo and IpInfo rows share the host, dnsType and carrier
 * key, and the address queries fill ipList from IpInfo rows in memory.
 */
package com.heytap.httpdns

import android.content.ContentValues
import android.content.Context
import cache.Logger2
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.TapDatabaseAction
import com.heytap.baselib.database.TapDatabaseConfig
import com.heytap.common.bean.DnsType
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import okhttp3.httpdns.IpInfo
import query.QueryParams

/**
 * The constructor is private, so getOrCreate is the only way to get an instance, and it assigns
 * database before handing the instance out.
 */
class HttpDnsDao private constructor(
    private val logger:Logger2?=null,
    private var appIdSuffix:String?=""
) {
    /**
     * Assigned in getOrCreate straight after construction; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var database:TapDatabase
    companion object{
        const val VERSION = 1
        const val DB_NAME_PREFIX = "net_okhttp_v3"
        const val TAG = "HttpDnsDao"

        /**
         * Passed as the LIMIT of every query here, so each read returns at most 10000 rows.
         */
        const val DEFAULT_LIMIT = "10000"

        /**
         * Volatile so a thread that sees a non-null instance outside the lock also sees the
         * database assigned before publication.
         */
        @Volatile
        private var instance:HttpDnsDao?=null

        /**
         * Only the first call uses its arguments; later calls return the existing instance and
         * ignore context, logger and suffixes. The database name suffix is taken from
         * presetAppIdSuffixName.
         */
        fun getOrCreate(
            context: Context,
            logger: Logger2? = null,

            presetAppIdSuffixName:String? = "",
            appIdSuffix: String = ""
        ):HttpDnsDao{
            if(instance==null){
                synchronized(HttpDnsDao::class.java){
                    // Checked again under the lock so two threads racing past the first check do
                    // not both open a database.
                    if(instance==null){
                        //初始化
                        val dao=HttpDnsDao(logger, presetAppIdSuffixName)
                        // dbName is read here, so its lazy value is fixed by the suffix given to
                        // the constructor above.
                        dao.database=TapDatabase(context, TapDatabaseConfig(dao.dbName,VERSION, arrayOf(
                            DomainUnitEntity::class.java,
                            DomainWhiteEntity::class.java,
                            ServerHostInfo::class.java,
                            IpInfo::class.java,
                            DomainUnitEntity::class.java,
                            AddressInfo::class.java
                        )))
                        // Published only after database is set, so no caller receives an instance
                        // with the lateinit field still unset.
                        instance=dao
                    }
                }
            }
            return instance!!

        }

        /**
         * Clears the singleton after closing its database; references obtained earlier still point
         * at the database that close was called on, and the next getOrCreate builds a new one.
         */
        fun close(){
            instance?.database?.close()
            instance=null
        }

        /** Escapes single quotes so a value can sit inside a quoted SQL literal. */
        private fun sqlLiteral(value: Any?): String = value.toString().replace("'", "''")
    }
    /**
     * Computed once. For example, suffix "abc" gives "net_okhttp_v3_abc.db", and a null or empty
     * suffix gives "net_okhttp_v3.db".
     */
    val dbName:String by lazy {
        if(appIdSuffix.isNullOrEmpty())"${DB_NAME_PREFIX}.db"
        else"${DB_NAME_PREFIX}_${appIdSuffix}.db"
    }
    /**
     * Returns the rows whose host matches, with the host bound as an argument rather than
     * embedded. Both a null query result and an exception become an empty list.
     */
    fun getDnUnitSet(host:String):List<DomainUnitEntity>{
        try {
            val result= database.query(
                QueryParams(
                    where = "host = ?",              // WHERE 条件
                    args = arrayOf("$host"),                         // 替换 ?
                    limit = DEFAULT_LIMIT
                ),
                DomainUnitEntity::class.java
            )
            return result?: emptyList()
        }catch (e:Exception){
            logger?.error(TAG,"getDnUnitSet sqlite error")
            return emptyList()
        }

    }

    /**
     * Reads every DomainUnitEntity row up to the limit, or an empty list on null or error.
     */
    fun getAllDnUnitSet():List<DomainUnitEntity>{
        try {
            val result= database.query(
                QueryParams(
                    limit = DEFAULT_LIMIT
                ),
                DomainUnitEntity::class.java
            )
            return result?: emptyList()
        }catch (e:Exception){
            logger?.error(TAG,"getAllDnUnitSet sqlite error")
            return emptyList()
        }
    }

    /**
     * Replaces the stored unit set for a host within one transaction. With an empty or null aug,
     * every row for the host is deleted whatever its aug; otherwise only the row for that host and
     * aug is deleted. Example: rows (h, "x") and (h, "y") with aug "x" leave (h, "y") in place,
     * while aug null removes both before the new row goes in.
     */
    fun updateDnUnitSet(setInfo: DomainUnitEntity){
        try {
            val host=setInfo.host
            database.transaction(object:TapDatabaseAction{
                override fun execute(db: ITapDatabase):Boolean{
                    val count= if(setInfo.aug.isNullOrEmpty()){
                        db.delete(where="host = '${sqlLiteral(host)}'",clazz=DomainUnitEntity::class.java)
                    }else{
                        db.delete(where = "host='${sqlLiteral(host)}' and aug='${sqlLiteral(setInfo.aug)}'", clazz = DomainUnitEntity::class.java)
                    }
                    // Replace-on-conflict lets the insert succeed even if a row with the same key
                    // survived the delete.
                    val result=db.insert(data = listOf(setInfo), type = ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    // Logs the number of rows deleted and the last insert result.
                    logger?.debug(TAG,"updateDnUnitSet del ${setInfo}: ${count}"+" and insertRet:${result?.lastOrNull()}")
                    return true
                }
            })
        }catch (e:Exception){
            logger?.error(TAG,"updateDnUnitSet sqlite error")
        }
    }

    /**
     * Uses the same host and aug delete rule as updateDnUnitSet but inserts nothing.
     */
    fun dropDnUnit(host:String,aug:String?){
        try {
            database.transaction(object:TapDatabaseAction{
                override fun execute(db: ITapDatabase):Boolean{
                    if(aug.isNullOrEmpty()){
                        db.delete(where="host = '${sqlLiteral(host)}'",clazz=DomainUnitEntity::class.java)
                    }else{
                        db.delete(where = "host='${sqlLiteral(host)}' and aug='${sqlLiteral(aug)}'", clazz = DomainUnitEntity::class.java)
                    }
                    return true
                }
            })
        }catch (e:Exception){
            logger?.error(TAG,"dropDnUnit sqlite error")
        }
    }

    fun dropAllUnitData(){
        try {
            database.transaction(object:TapDatabaseAction{
                override fun execute(db: ITapDatabase):Boolean{
                    // An empty where clause is the form the drop and clear methods in this class
                    // use to target a whole table.
                    db.delete(where="",clazz=DomainUnitEntity::class.java)
                    return true
                }
            })
        }catch (e:Exception){
            logger?.error(TAG,"dropAllUnitData sqlite error")
        }
    }

    /**
     * Same delete as dropDnUnit, plus a debug log of the deleted count. aug is non-null here, so
     * only the empty string takes the host-only branch.
     */
    fun clearDnUnitSet(host:String,aug:String){
        try {
            database.transaction(object:TapDatabaseAction{
                override fun execute(db: ITapDatabase):Boolean{
                    val count=  if(aug.isNullOrEmpty()){
                        db.delete(where="host = '${sqlLiteral(host)}'",clazz=DomainUnitEntity::class.java)
                    }else{
                        db.delete(where = "host='${sqlLiteral(host)}' and aug='${sqlLiteral(aug)}'", clazz = DomainUnitEntity::class.java)
                    }
                    logger?.debug(TAG,"updateDnUnitSet del ${host}: ${count}")
                    return true
                }
            })
        }catch (e:Exception){
            logger?.error(TAG,"clearDnUnitSet sqlite error")
        }
    }

    /**
     * Returns all whitelist rows up to the limit; a null result or an error gives an empty list.
     */
    fun getWhiteDomainList():List<DomainWhiteEntity>{
        try {
            val data= database.query(QueryParams(
                limit = DEFAULT_LIMIT
            ), DomainWhiteEntity::class.java)?: emptyList()
            return data
        }catch (e:Exception){
            logger?.error(TAG,"getWhiteDomainList sqlite error")
            return emptyList()
        }
    }

    /**
     * Replaces the whole whitelist: all rows are deleted, then dnList is inserted, so an empty
     * dnList leaves the table empty.
     */
    fun updateWhiteDomainList(dnList:List<DomainWhiteEntity>){
        try {
            database.transaction(object:TapDatabaseAction{
                override fun execute(db: ITapDatabase):Boolean{
                    db.delete( "",DomainWhiteEntity::class.java)
                    db.insert(dnList,ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        }catch (e:Exception){
            logger?.error(TAG,"updateWhiteDomainList sqlite error")
        }
    }
    /**
     * Inserts without deleting first, so existing entries stay and entries with conflicting keys
     * are replaced.
     */
    fun addWhiteList(dnList:List<DomainWhiteEntity>){
        try {
            database.transaction(object:TapDatabaseAction{
                override fun execute(db: ITapDatabase):Boolean{
                    db.insert(dnList,ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        }catch (e:Exception){
            logger?.error(TAG,"addWhiteList sqlite error")
        }
    }

    fun clearWhiteList(){
        try {
            database.transaction(object:TapDatabaseAction{
                override fun execute(db: ITapDatabase):Boolean{
                    db.delete( "",DomainWhiteEntity::class.java)

                    return true
                }
            })
        }catch (e:Exception){
            logger?.error(TAG,"clearWhiteList sqlite error")
        }
    }

    /**
     * Unlike the whitelist read, this returns the query result as is, so the caller can get null
     * both when the query yields nothing and on error.
     */
    fun queryServerHostList():List<ServerHostInfo>?{
        try {
            val result= database.query(QueryParams(
                limit = DEFAULT_LIMIT
            ), ServerHostInfo::class.java)
            return result
        }catch (e:Exception){
            logger?.error(TAG,"queryServerHostList sqlite error")
            return null
        }
    }

    fun dropServerList(){
        try {
            database.transaction(object:TapDatabaseAction{
                override fun execute(db: ITapDatabase):Boolean{
                    db.delete("",ServerHostInfo::class.java)
                    return true
                }
            })
        }catch (e:Exception){
            logger?.error(TAG,"dropServerList sqlite error")
        }
    }

    /**
     * Deletes every row for presetHost, then inserts list. Each item's carrier is set on the
     * caller's objects before insertion, and a null carrier becomes "". presetHost is not written
     * onto the items, so rows are stored with the presetHost they already carry.
     */
    fun updateServerHostList(presetHost:String,carrier:String?,list:List<ServerHostInfo>){
        try {
            database.transaction(object:TapDatabaseAction{
                override fun execute(db: ITapDatabase):Boolean{
                    db.delete("presetHost = '${sqlLiteral(presetHost)}'",ServerHostInfo::class.java)
                    for (i in list){
                        i.carrier=carrier?:""
                    }
                    db.insert(list,ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        }catch (e:Exception){
            logger?.error(TAG,"updateServerHostList sqlite error")
        }
    }

    /**
     * Binds host to the presetHost column; returns null on error.
     */
    fun queryServerListByHost(host:String):List<ServerHostInfo>?{
        try {
            return database.query(QueryParams(
                where = "presetHost = ?",              // WHERE 条件
                args = arrayOf(host),                         // 替换 ?
                limit = DEFAULT_LIMIT
            ), ServerHostInfo::class.java)
        }catch (e:Exception){
            logger?.error(TAG,"queryServerListByHost sqlite error")
            return null
        }
    }

    /**
     * Loads the first AddressInfo for the host, dnsType and carrier key, with dnsType bound as the
     * string of its value(), then replaces its ipList with the IpInfo rows stored under the same
     * key. If the IpInfo query returns null, the loaded ipList is kept unchanged. If no address
     * row exists, null is returned even when IpInfo rows exist.
     */
    fun queryAddressInfoList(host:String, dnsType: com.heytap.common.bean.DnsType,carrier:String):AddressInfo?{

        try {
            val result= database.query(QueryParams(
                where = "host = ? AND dnsType = ? AND carrier = ?",              // WHERE 条件
                args = arrayOf(host,dnsType.value().toString(),carrier),                         // 替换 ?
                limit = DEFAULT_LIMIT
            ), AddressInfo::class.java)?.firstOrNull()
            val ipsMap= queryIpInfoList(host,dnsType,carrier)
            val addressInfo:AddressInfo?=result
            //组合数据
            if(addressInfo!=null){
                if(ipsMap!=null){
                    // Cleared first so the loaded entries are not listed twice next to the queried
                    // ones.
                    addressInfo.ipList.clear()
                    addressInfo.ipList.addAll(ipsMap)
                }

            }
            return addressInfo
        }catch (e:Exception){
            logger?.error(TAG,"queryAddressInfoList sqlite error")
            return null
        }
    }

    /**
     * Runs one IpInfo query per address row, converting the stored dnsType back with
     * DnsType.fromValue. The results are appended without clearing ipList first. The return is
     * null on error or when the query itself yields null.
     */
    fun queryAddressInfoAll():List<AddressInfo>?{
        try {
            val result= database.query(QueryParams(
                limit = DEFAULT_LIMIT
            ), AddressInfo::class.java)

            result?.forEach {
                val flist=queryIpInfoList(it.host,DnsType.fromValue(it.dnsType),it.carrier)
                flist?.let { it1 -> it.ipList.addAll(it1) }
            }


            return result
        }catch (e:Exception){
            logger?.error(TAG,"queryAddressInfoAll sqlite error")
            return null
        }
    }

    /**
     * Returns the IpInfo rows for one host, dnsType and carrier key; the result can be null both
     * from the query and after an exception.
     */
    fun queryIpInfoList(host:String, dnsType: com.heytap.common.bean.DnsType,carrier:String):List<IpInfo>?{
        try {

            val data= database.query(
                QueryParams(
                    where = "host = ? AND dnsType = ? AND carrier = ?",              // WHERE 条件
                    args = arrayOf(host,dnsType.value().toString(),carrier),                         // 替换 ?
                    limit = DEFAULT_LIMIT
                ),IpInfo::class.java
            )
            return data
        }catch (e:Exception){
            logger?.error(TAG,"queryIpInfoList sqlite error")
            return null
        }
    }

    /**
     * Rewrites one address and its IPs in a single transaction. The AddressInfo row and every
     * IpInfo row for the same host, carrier and dnsType are deleted, then the address and its
     * current ipList are inserted, so an empty ipList leaves no IP rows for that key.
     */
    fun updateAddressInfos(addressInfo: AddressInfo){
        try {
            database.transaction(object:TapDatabaseAction{
                override fun execute(db: ITapDatabase):Boolean{
                    db.delete( "host = '${sqlLiteral(addressInfo.host)}' AND carrier = '${sqlLiteral(addressInfo.carrier)}' AND dnsType = '${addressInfo.dnsType}'",AddressInfo::class.java)
                    db.insert(data = listOf(addressInfo),type=ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)

                    db.delete( "host = '${sqlLiteral(addressInfo.host)}' AND carrier = '${sqlLiteral(addressInfo.carrier)}' AND dnsType = '${addressInfo.dnsType}'",IpInfo::class.java)
                    db.insert(data = addressInfo.ipList,type=ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)

                    return true
                }
            })
        }catch (e:Exception){
            logger?.error(TAG,"updateAddressInfos sqlite error")
        }
    }

    /**
     * Deletes only AddressInfo rows; IpInfo rows stay until insertOrReplaceIpInfo or
     * updateAddressInfos removes them.
     */
    fun clearAddressInfoList(){
        try {
            database.transaction(object:TapDatabaseAction{
                override fun execute(db: ITapDatabase):Boolean{
                    db.delete("",AddressInfo::class.java)
                    return true
                }
            })
        }catch (e:Exception){
            logger?.error(TAG,"clearAddressInfoList sqlite error")
        }
    }

    /**
     * Writes only the failure fields (failCount, failTime, failMsg) for each IP. The row is
     * matched on host, carrier, dnsType, ip, port and dn_unit_set, and every other column keeps
     * its value. An item with no matching row changes nothing and is not inserted. Each update
     * result is logged.
     */
    fun updateIpInfo(ipList:List<IpInfo>){
        try {
            database.transaction(object:TapDatabaseAction{
                override fun execute(db: ITapDatabase):Boolean{
                    for (i in ipList){
                        val ret=db.update(
                            v = ContentValues().apply {
                                put("failCount",i.failCount)
                                put("failTime",i.failTime)
                                put("failMsg",i.failMsg)


                            },
                            "host = '${sqlLiteral(i.host)}' AND carrier = '${sqlLiteral(i.carrier)}' AND dnsType = '${i.dnsType}' AND ip = '${sqlLiteral(i.ip)}' AND port = '${i.port}' AND dn_unit_set = '${sqlLiteral(i.dnUnitSet)}'",
                            clazz = IpInfo::class.java
                        )
                        logger?.error(TAG,"updateIpInfo $i result $ret")
                    }


                    return true
                }
            })
        }catch (e:Exception){
            logger?.error(TAG,"updateIpInfo sqlite error")
        }
    }
    /**
     * Runs all deletes before the single insert so that several entries sharing a key do not
     * delete each other. Example: two IPs for host a, carrier c and type 1 delete the same key
     * twice (the second delete removes nothing), then both are inserted.
     */
    fun insertOrReplaceIpInfo(ipList:List<IpInfo>){
        try {
            database.transaction(object:TapDatabaseAction{
                override fun execute(db: ITapDatabase):Boolean{
                    for (i in ipList){
                        db.delete( "host = '${sqlLiteral(i.host)}' AND carrier = '${sqlLiteral(i.carrier)}' AND dnsType = '${i.dnsType}'",IpInfo::class.java)
                    }
                    db.insert(data = ipList,type=ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        }catch (e:Exception){
            logger?.error(TAG,"insertOrReplaceIpInfo sqlite error")
        }
    }

    /**
     * Groups the IPs of one dnsType by host and carrier concatenated with no separator. For
     * example, host "a.com" with carrier "x" gives the key "a.comx". A null result or an error
     * gives an empty map.
     */
    fun queryIpInfoByType(dnsType: com.heytap.common.bean.DnsType):Map<String,List<IpInfo>>{
        try {
            val data=database.query(
                QueryParams(
                    where = "dnsType = ?",              // WHERE 条件
                    args = arrayOf(dnsType.value().toString()),                         // 替换 ?
                    limit = DEFAULT_LIMIT
                ),IpInfo::class.java
            )
            return if(data!=null){
                val map = data.groupBy {
                    it.host+it.carrier  // group by host + carrier
                }
                map
            }else {
                return emptyMap()
            }

        }catch (e:Exception){
            logger?.error(TAG,"queryIpInfoByType sqlite error")
            return emptyMap()
        }
    }
}
