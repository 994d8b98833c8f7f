/*
 * Stores are kept per application context, the account is ignored, and every Task is already
 * complete and successful, whereas Google Fit keeps data per account on its servers and its tasks
 * finish later or can fail.
 */
package com.google.android.gms.fitness

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit

/**
 * Stand-in for Google Fit, which is not served here: a health store per application that keeps
 * the data points in memory and answers reads from them. Only the calls the app makes are here.
 */
object Fitness {
    private val stores = WeakHashMap<Context, MutableList<DataPoint>>()

    @JvmStatic
    fun getHistoryClient(context: Context, account: GoogleSignInAccount) =
        HistoryClient(stores.getOrPut(context.applicationContext) { mutableListOf() })
}

class HistoryClient internal constructor(private val store: MutableList<DataPoint>) {
    fun insertData(dataSet: DataSet): Task<Void?> {
        store.addAll(dataSet.dataPoints)
        return Tasks.forResult(null)
    }

    /** Answers each requested type with its points inside the request's time range. */
    fun readData(request: DataReadRequest): Task<DataReadResponse> =
        Tasks.forResult(DataReadResponse(request.dataTypes.associateWith { type ->
            DataSet(type, store.filter {
                it.dataType == type && it.timestamp >= request.startTime && it.timestamp < request.endTime
            })
        }))
}

/** The data types a user grants, each with its access. */
class FitnessOptions private constructor(val scopes: Set<String>) {
    class Builder {
        private val scopes = mutableSetOf<String>()

        fun addDataType(dataType: DataType, access: Int) = apply { scopes.add("$dataType:$access") }

        fun build() = FitnessOptions(scopes)
    }

    companion object {
        const val ACCESS_READ = 0
        const val ACCESS_WRITE = 1

        @JvmStatic
        fun builder() = Builder()
    }
}

/** Times are in epoch milliseconds once built. */
class DataReadRequest private constructor(
    val dataTypes: List<DataType>,
    val startTime: Long,
    val endTime: Long
) {
    class Builder {
        private val dataTypes = mutableListOf<DataType>()
        private var startTime = 0L
        private var endTime = 0L

        fun read(dataType: DataType) = apply { dataTypes.add(dataType) }

        fun setTimeRange(start: Long, end: Long, timeUnit: TimeUnit) = apply {
            startTime = timeUnit.toMillis(start)
            endTime = timeUnit.toMillis(end)
        }

        fun build() = DataReadRequest(dataTypes.toList(), startTime, endTime)
    }
}

class DataReadResponse internal constructor(private val dataSets: Map<DataType, DataSet>) {
    fun getDataSet(dataType: DataType): DataSet = dataSets[dataType] ?: DataSet(dataType, emptyList())
}
