/*
 * Holds one picker outcome and turns it into a map keyed isSuccess, filePath and errorMessage,
 * where a null path or message stays a null value.
 */
package app.picker.result

class PickerResult(
    private var isSuccess: Boolean,
    private var filePath: String?,
    private var errorMessage: String?
) {

    fun toMap(): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        map["isSuccess"] = isSuccess
        map["filePath"] = filePath
        map["errorMessage"] = errorMessage
        return map
    }

}
