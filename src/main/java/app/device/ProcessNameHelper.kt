/*
 * Finds the current process name. Below Android P, getProcessName matches this process's pid
 * against the running app processes; from P on, it asks the platform directly. A separate path
 * reads /proc/<pid>/cmdline and trims control and space characters from both ends. That path turns
 * any failure into null instead of throwing.
 */
package app.device

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

object ProcessNameHelper {

    fun getProcessName(context: Context): String? {
        // The list of running processes may be null or omit this pid, so the scan can find no
        // match.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            val pid = Process.myPid()
            val mActivityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningApps = mActivityManager.runningAppProcesses
            if (runningApps != null && runningApps.size > 0) {
                for (procInfo in runningApps) {
                    if (procInfo.pid == pid) {
                        return procInfo.processName
                    }
                }
            }
            // No match gives an empty string, not null, on this branch.
            return ""
        }
        return Application.getProcessName()
    }


    private fun getProcessNameByCmd(context: Context): String? {
        return try {
            val pid = Process.myPid()
            // Logs the raw result at error level before returning it. A null read result is passed
            // through unchanged.
            val cmd = readCmdline(pid)
            Log.e("CloudConfig", "ProcessProperties getProcessNameByCmd cmd " + "getProcessName : $cmd")
            cmd
        } catch (t: Throwable) {
            null
        }
    }

    private fun readCmdline(pid: Int): String? {
        var br: BufferedReader? = null
        return try {
            br = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var line: String? = br.readLine()
            // A null or empty first line is returned as is, without trimming.
            if (line != null && 0 != line.length) {
                // 去掉首尾的空白及控制字符
                var start = 0
                var end = line.length - 1
                var trimStart = false
                while (start <= end) {
                    val ch: Char = line[if (!trimStart) start else end]
                    val match = ch <= 32.toChar()
                    if (!trimStart) {
                        if (!match) {
                            trimStart = true
                        } else {
                            ++start
                        }
                    } else {
                        if (!match) {
                            break
                        }
                        --end
                    }
                }
                // An all-blank line leaves start at end + 1, so the result is an empty string.
                line = line.subSequence(start, end + 1).toString()
            }
            line
        } catch (t: Throwable) {
            null
        } finally {
            try {
                br?.close()
            } catch (ignore: IOException) {
            }
        }
    }
}
