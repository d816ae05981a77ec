/*
 * Holds a constant German notice text that TicketAnalysis uses as its guardrailNotice default when
 * none is passed.
 */
package art.dinkel.triggertracker.model

object GuardrailCopy {
    const val defaultNotice = "Diese Auswertung ist eine vorsichtige Reflexionshilfe. Sie ist keine Diagnose, keine medizinische Gewissheit und ersetzt keine professionelle Abklärung. Bei akuten, starken oder besorgniserregenden Symptomen bitte professionelle Hilfe kontaktieren."
}
