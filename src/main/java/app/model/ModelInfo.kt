package app.model

import k7.c_2

/**
 * Every property has a default, so an instance can be built with no arguments. The detail maps
 * default to null rather than empty, so readers must null-check them.
 */
data class ModelInfo(
    @c_2("model_name")
    var modelName: String? = null,
    @c_2("model_version")
    var modelVersion: Long? = null,
    @c_2("model_size")
    var modelSize: Int = 0,
    @c_2("is_available")
    var isAvailable: Boolean = false,
    @c_2("train_score")
    var trainScore: Double = 0.0,
    @c_2("predict_score")
    var predictScore: Double = 0.0,
    @c_2("training_days")
    var trainingDays: Int = 0,
    @c_2("training_times")
    var trainingTimes: Int = 0,
    @c_2("last_train_time")
    var lastTrainTime: Long = 0,
    @c_2("last_train_date")
    var lastTrainDate: String? = null,
    @c_2("learning_results")
    var learningResults: Map<String, Int>? = null,
    @c_2("predict_precision_details")
    var predictPrecisionDetails: Map<String, Double>? = null,
    @c_2("predict_recall_details")
    var predictRecallDetails: Map<String, Double>? = null,
    @c_2("train_precision_details")
    var trainPrecisionDetails: Map<String, Double>? = null,
    @c_2("train_recall_details")
    var trainRecallDetails: Map<String, Double>? = null
) {
    companion object {
        const val STATUS_IDLE = 0
        const val STATUS_ACTIVE = 1
        /**
         * Negative, so it stays apart from the idle and active values 0 and 1.
         */
        const val STATUS_UNKNOWN = -1
    }
}
