package com.zalleto.app

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.zalleto.shared.coach.CoachCue
import com.zalleto.shared.coach.CoachPersonas
import java.util.Locale

/** Preferences file of the language, the coach voice and the chosen system voices ("tts_voice_<lang>_<profile>"). */
internal const val LANGUAGE_PREFS = "language"

/** The coach personas, as the profile page offers them. */
val coachVoiceProfiles = CoachPersonas.all

private fun speechLocale(lang: String): Locale = when (lang) {
    "EN" -> Locale.US
    "RU" -> Locale("ru", "RU")
    else -> Locale.GERMANY
}

/**
 * Speaks [message] in the language of [lang] with the coach persona's rate and pitch, and with the
 * system voice stored for that language and persona when it is installed. When speech isn't ready
 * or the language has no voice, nothing is spoken and [speechVoiceStatus] says why.
 */
fun announce(
    context: Context,
    speech: TextToSpeech,
    speechReady: MutableState<Boolean>,
    lang: MutableState<String>,
    trainerVoiceProfile: MutableState<String>,
    installedTtsVoiceNames: MutableState<List<String>>,
    speechVoiceStatus: MutableState<String>,
    message: String,
) {
    val code = lang.value
    if (!speechReady.value) {
        speechVoiceStatus.value = tx(code, "speechNotReady")
        return
    }
    if (speech.setLanguage(speechLocale(code)) < TextToSpeech.LANG_AVAILABLE) {
        speechVoiceStatus.value = tx(code, "speechLanguageMissing")
        return
    }
    val persona = CoachPersonas.byId(trainerVoiceProfile.value)
    speech.setSpeechRate(persona.speechRate)
    speech.setPitch(persona.pitch)
    val voiceName = context.getSharedPreferences(LANGUAGE_PREFS, Context.MODE_PRIVATE)
        .getString("tts_voice_${code}_${trainerVoiceProfile.value}", "").orEmpty()
    val voice = if (voiceName in installedTtsVoiceNames.value) speech.voices?.firstOrNull { it.name == voiceName } else null
    if (voice != null) speech.voice = voice
    speech.speak(message, TextToSpeech.QUEUE_FLUSH, null, "announce")
    speechVoiceStatus.value = tx(code, "speechReady") + (voice?.let { " · ${it.name}" } ?: "")
}

/** The persona's next line for [cue]; each call moves [coachTurn] on, so the lines take turns. */
fun coachLine(coachTurn: MutableIntState, trainerVoiceProfile: MutableState<String>, lang: MutableState<String>, cue: CoachCue): String {
    val lines = CoachPersonas.byId(trainerVoiceProfile.value).lines(cue, lang.value)
    val line = lines[coachTurn.intValue % lines.size]
    coachTurn.intValue += 1
    return line
}
