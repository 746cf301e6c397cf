/*
 * Holds one model's training and prediction statistics, which Gson fills from the snake_case JSON
 * keys named by each @SerializedName. Every property has a default, so the class gets a
 * no-argument constructor, and a key absent from the JSON leaves zero, false or null in place.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class ModelInfo(
    @SerializedName("model_name")
    var modelName: String? = null,
    @SerializedName("model_version")
    var modelVersion: Long? = null,
    @SerializedName("model_size")
    var modelSize: Int = 0,
    @SerializedName("is_available")
    var isAvailable: Boolean = false,
    @SerializedName("train_score")
    var trainScore: Double = 0.0,
    @SerializedName("predict_score")
    var predictScore: Double = 0.0,
    @SerializedName("training_days")
    var trainingDays: Int = 0,
    @SerializedName("training_times")
    var trainingTimes: Int = 0,
    @SerializedName("last_train_time")
    var lastTrainTime: Long = 0,
    @SerializedName("last_train_date")
    var lastTrainDate: String? = null,
    @SerializedName("learning_results")
    var learningResults: Map<String, Int>? = null,
    @SerializedName("predict_precision_details")
    var predictPrecisionDetails: Map<String, Double>? = null,
    @SerializedName("predict_recall_details")
    var predictRecallDetails: Map<String, Double>? = null,
    @SerializedName("train_precision_details")
    var trainPrecisionDetails: Map<String, Double>? = null,
    @SerializedName("train_recall_details")
    var trainRecallDetails: Map<String, Double>? = null
) {
    /**
     * Status codes are read as ModelInfo.STATUS_IDLE and so on; unknown is -1, so it cannot clash
     * with idle 0 or active 1.
     */
    companion object {
        const val STATUS_IDLE = 0
        const val STATUS_ACTIVE = 1
        const val STATUS_UNKNOWN = -1
    }
}
