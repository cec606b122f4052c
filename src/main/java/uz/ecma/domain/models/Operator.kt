/*
 * Holds one operator as Gson parses it from the server's JSON; descriptionByLang returns the Uzbek
 * or Russian description, either of which may be null.
 */
package uz.ecma.domain.models

import uz.ecma.domain.models.enams.Language

/**
 * A mobile operator as the operator server lists it. image is the file name of its picture on the
 * server.
 */
data class Operator(
    val id: Int?,
    val image: String?,
    val descriptionUz: String?,
    val descriptionRu: String?
) {
    fun descriptionByLang(language: Language): String? = when (language) {
        Language.UZ -> descriptionUz
        Language.RU -> descriptionRu
    }
}
