package com.zalleto.app

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** A wellness page: a back row with the title, then [content]. */
@Composable
fun WellnessDetailPage(lang: String, title: String, pad: PaddingValues, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    PageColumn(pad) {
        BackRow(lang, title, onBack)
        content()
    }
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("WellnessDetailPageCompiled")
internal fun WellnessDetailPage(lang: String, title: String, pad: PaddingValues, onBack: () -> Unit, content: ComposableLambda, composer: Composer, changed: Int) =
    (@Composable { WellnessDetailPage(lang, title, pad, onBack) { content.invoke(this, currentComposer, 1) } } as (Composer, Int) -> Unit)(composer, 1)

@Composable
private fun GuideCard(text: String) {
    Card(Modifier.fillMaxWidth()) { Text(text, Modifier.padding(16.dp)) }
}

/** The breathing exercises, each readable aloud in the coach's voice. */
@Composable
fun BreathingWellnessContent(
    lang: MutableState<String>,
    speech: TextToSpeech,
    trainerVoiceProfile: MutableState<String>,
    context: Context,
    speechReady: MutableState<Boolean>,
    installedTtsVoiceNames: MutableState<List<String>>,
    speechVoiceStatus: MutableState<String>,
) {
    breathSpecs(lang.value).forEach { spec ->
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(spec.name, fontWeight = FontWeight.Bold)
                Text(spec.description, color = muted)
                Text(spec.steps)
                Text(spec.safety, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                TextButton({
                    announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, "${spec.name}. ${spec.steps}")
                }) { Text(tx(lang.value, "readAloud")) }
            }
        }
    }
    if (speechVoiceStatus.value.isNotBlank()) Text(speechVoiceStatus.value, color = muted, style = MaterialTheme.typography.bodySmall)
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("BreathingWellnessContentCompiled")
internal fun BreathingWellnessContent(lang: MutableState<String>, speech: TextToSpeech, trainerVoiceProfile: MutableState<String>, context: Context, speechReady: MutableState<Boolean>, installedTtsVoiceNames: MutableState<List<String>>, speechVoiceStatus: MutableState<String>, composer: Composer, changed: Int) =
    (@Composable { BreathingWellnessContent(lang, speech, trainerVoiceProfile, context, speechReady, installedTtsVoiceNames, speechVoiceStatus) } as (Composer, Int) -> Unit)(composer, 1)

@Composable
fun WeightWellnessContent(lang: MutableState<String>) {
    listOf("weightGuide1", "weightGuide2", "weightGuide3").forEach { GuideCard(tx(lang.value, it)) }
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("WeightWellnessContentCompiled")
internal fun WeightWellnessContent(lang: MutableState<String>, composer: Composer, changed: Int) =
    (@Composable { WeightWellnessContent(lang) } as (Composer, Int) -> Unit)(composer, 1)

@Composable
fun FastingWellnessContent(lang: MutableState<String>) {
    listOf("fastingGuide1", "fastingGuide2", "fastingGuide3").forEach { GuideCard(tx(lang.value, it)) }
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("FastingWellnessContentCompiled")
internal fun FastingWellnessContent(lang: MutableState<String>, composer: Composer, changed: Int) =
    (@Composable { FastingWellnessContent(lang) } as (Composer, Int) -> Unit)(composer, 1)
