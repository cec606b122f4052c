package uz.ecma.domain.models.enams

/**
 * The languages operator descriptions come in.
 */
enum class Language { UZ, RU }
