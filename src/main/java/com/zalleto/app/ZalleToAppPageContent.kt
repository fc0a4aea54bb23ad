/*
 * Routes the app's body between pages by the string in page and builds each page's inputs and
 * callbacks. invoke runs during composition: it works out whether the padding changed, picks one
 * branch by page.value, opens a replace group with that branch's own key, remembers callbacks
 * through rememberInGroup, and calls the page composable with values and packed change flags.
 * Every callback writes back into the MutableState and SharedPreferences objects given to the
 * constructor, so moving to another page is just a write to page.value that recomposes into
 * another branch. Any page value not matched falls through to the tai chi page.
 */
package com.zalleto.app

import android.content.Context
import android.content.SharedPreferences
import android.speech.tts.TextToSpeech
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.zalleto.app.domain.Community
import com.zalleto.app.ui.DriverBreathingPage
import com.zalleto.app.ui.DriverCheckPage
import com.zalleto.app.ui.DriverFitnessPage
import com.zalleto.app.ui.DriverHomePage
import com.zalleto.app.ui.DriverPlan
import com.zalleto.app.ui.DriverPlanPage
import com.zalleto.app.ui.DriverPlanState
import com.zalleto.app.ui.DriverProfilePage
import com.zalleto.shared.coach.CoachCue
import com.zalleto.shared.coach.CoachPersonas
import com.zalleto.shared.training.Complaint
import com.zalleto.shared.training.TestSnapshot
import com.zalleto.shared.training.TrainingAdaptation
import java.time.LocalDate

/**
 * Reads the value remembered in a replace group with the given [key] and recomputes it with
 * [calculation] when [invalid] is set or nothing was remembered yet.
 */
private inline fun <T> rememberInGroup(composer: Composer, key: Int, invalid: Boolean, calculation: () -> T): T {
    // The group gives this value its own slot and is paired with endReplaceGroup below. A caller
    // must pass the same key at the same position on every recomposition, or the stored value no
    // longer matches and is calculated again.
    composer.startReplaceGroup(key)
    // sourceInformation only attaches a tooling string to the group and plays no part in which
    // value is returned.
    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
    // On the first composition of this slot rememberedValue returns the Composer.Empty sentinel.
    // That sentinel lets a missing value be told apart from a remembered null.
    val remembered = composer.rememberedValue()
    // When invalid is true the stored value is replaced even if one exists. For example,
    // composer.changed(page) returning true forces a fresh lambda to be stored and returned.
    val value = if (invalid || remembered === Composer.Empty) {
        calculation().also { composer.updateRememberedValue(it) }
    } else {
        // Erasure makes this cast unchecked, so the slot must always have held a value of the
        // caller's type.
        @Suppress("UNCHECKED_CAST")
        remembered as T
    }
    // Closing the group before returning keeps start and end calls balanced for whichever branch
    // called it.
    composer.endReplaceGroup()
    return value
}

/**
 * Acts as the body lambda that receives padding and holds every piece of app state as a
 * constructor field. The fields are state holders rather than values, so a callback reads and
 * writes whatever the value is when it runs. The lists completedPlanParts and completedPlanDays
 * are read through getOrElse, while activeMoves and activeTaiMoves are indexed directly.
 */
internal class ZalleToAppPageContent(
    private val page: MutableState<String>,
    private val driverRoutineToOpen: MutableState<String>,
    private val completedPlanParts: List<Pair<Boolean, Boolean>>,
    private val selectedPlanDay: MutableIntState,
    private val completedPlanDays: List<Boolean>,
    private val taiRunning: MutableState<Boolean>,
    private val taiTimerHasStarted: MutableState<Boolean>,
    private val running: MutableState<Boolean>,
    private val strengthTimerHasStarted: MutableState<Boolean>,
    private val activePlanDay: MutableIntState,
    private val todayPlanDay: MutableIntState,
    private val done: MutableState<Boolean>,
    private val selected: MutableIntState,
    private val duration: MutableIntState,
    private val remaining: MutableIntState,
    private val sessionCounted: MutableState<Boolean>,
    private val completedItemsInSession: MutableIntState,
    private val activeTaiPlanDay: MutableIntState,
    private val taiSelected: MutableIntState,
    private val taiDone: MutableState<Boolean>,
    private val taiDuration: MutableIntState,
    private val taiRemaining: MutableIntState,
    private val completedTaiFormsInSession: MutableIntState,
    private val healthPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    private val permissions: Set<String>,
    private val lang: MutableState<String>,
    private val speech: TextToSpeech,
    private val trainerVoiceProfile: MutableState<String>,
    private val context: Context,
    private val languagePrefs: SharedPreferences,
    private val driverPlanPrefs: SharedPreferences,
    private val age: MutableIntState,
    private val profilePrefs: SharedPreferences,
    private val selectedSystemVoiceName: MutableState<String>,
    private val trainerGender: MutableState<String>,
    private val activeMoves: List<Move>,
    private val completedExercises: MutableIntState,
    private val completedWorkouts: MutableIntState,
    private val planCompletionVersion: MutableIntState,
    private val activeTaiMoves: List<TaiMove>,
    private val driverPlan: MutableState<DriverPlanState>,
    private val healthConnectStatus: MutableState<String>,
    private val speechReady: MutableState<Boolean>,
    private val installedTtsVoiceNames: MutableState<List<String>>,
    private val speechVoiceStatus: MutableState<String>,
    private val coachTurn: MutableIntState,
    private val communities: MutableState<List<Community>>
) : Function3<PaddingValues, Composer, Int, Unit> {
        // changed packs the caller's verdict on pad into a three-bit slot that starts at bit 1.
        // The lowest bit is kept apart from pad's slot.
        override fun invoke(pad: PaddingValues, composer: Composer, changed: Int) {
            sourceInformation(composer, "C:MainActivity.kt#rjkz04")
            // dirty starts as the caller's flags and gains pad's status below when the caller left
            // it open.
            var dirty = changed
            // When bits 1 and 2 are both clear, the caller gave no verdict on pad, so the composer
            // compares it itself. A result of 4 marks pad as different and 2 marks it as the same.
            if (changed and 6 == 0) {
                dirty = dirty or if (composer.changed(pad)) 4 else 2
            }
            // Masking with 0x13 keeps bits 0, 1 and 4, and the body is skipped only when they read
            // exactly 18 and the composer allows skipping. A pad marked different leaves bit 1
            // clear (4 and 0x13 is 0), so a changed padding always recomposes the page.
            if (dirty and 0x13 == 18 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Tracing is checked at both ends, so this start pairs with the traceEventEnd
                // after the when block.
                if (isTraceInProgress()) {
                    traceEventStart(1107698370, dirty, -1, "com.zalleto.app.ZalleToApp.<anonymous>.<anonymous> (MainActivity.kt:575)")
                }
                // Each branch opens a replace group with its own key. When page.value changes, the
                // group at this position no longer matches, so the previous page's remembered
                // callbacks are discarded and the new page's are built fresh.
                when (page.value) {
                    "home" -> {
                        composer.startReplaceGroup(-653753443)
                        sourceInformation(composer, "580@29421L24,581@29485L29,582@29554L140,576@29269L443")
                        // Values are read from state here, during composition, so this branch
                        // recomposes when lang or driverPlan change. The callbacks instead read
                        // state only when they are invoked.
                        val currentLang = lang.value
                        val plan = driverPlan.value
                        // Several callbacks reuse key 5004770 in one branch. Groups are matched by
                        // position as well as key, so the repeats stay distinct as long as their
                        // order is kept. composer.changed(page) compares the holder object, not
                        // its value, so the lambda is rebuilt only when a different MutableState
                        // is passed.
                        val onOpenPlan = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "driver-plan" }
                        }
                        val onOpenBreathing = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "driver-breathing" }
                        }
                        // Boolean or is used rather than ||, so every changed call runs. Each call
                        // occupies a slot, and skipping one would shift the slots read by later
                        // calls. The routine id is written before page, so the fitness branch
                        // reads it on the next composition.
                        val onOpenRoutine = rememberInGroup(
                            composer,
                            -1633490746,
                            composer.changed(driverRoutineToOpen) or composer.changed(page)
                        ) {
                            { routineId: String ->
                                driverRoutineToOpen.value = routineId
                                page.value = "driver-fitness"
                            }
                        }
                        // Infix calls share one precedence and group from the left, so this is
                        // ((dirty shl 3) and 0x70) or (...). pad is the second argument here, so
                        // its flags move from bits 1–3 to bits 4–6: a changed flag of 4 becomes
                        // 32. The plan's stability bits are shifted by 6 to line up with the third
                        // argument; they are 0, as the compiler's $stable field is out of the
                        // source's reach.
                        DriverHomePage(
                            currentLang,
                            pad,
                            plan,
                            onOpenPlan,
                            onOpenBreathing,
                            onOpenRoutine,
                            composer,
                            dirty shl 3 and 0x70 or (0 shl 6)
                        )
                        // Each branch has exactly one endReplaceGroup, which keeps the group stack
                        // balanced whichever page is shown.
                        composer.endReplaceGroup()
                    }
                    "driver-breathing" -> {
                        // Only stress is taken from the plan, so this page receives a plain value
                        // rather than the whole DriverPlanState.
                        composer.startReplaceGroup(-653591867)
                        sourceInformation(composer, "656@34410L17,656@34329L99")
                        val currentLang = lang.value
                        val stress = driverPlan.value.stress
                        // Back from driver breathing goes home, while the breathing detail page
                        // further down returns to health.
                        val onBack = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "home" }
                        }
                        // pad is the second argument, so its slot moves from bits 1–3 to bits 4–6.
                        // A "same" flag of 2 becomes 16.
                        DriverBreathingPage(
                            currentLang,
                            pad,
                            stress,
                            onBack,
                            composer,
                            dirty shl 3 and 0x70
                        )
                        composer.endReplaceGroup()
                    }
                    "breathing" -> {
                        // The breathing detail is opened from both the health and profile
                        // branches, and its back action always leads to "health".
                        composer.startReplaceGroup(-653692715)
                        sourceInformation(composer, "607@31243L19,607@31264L59,607@31176L147")
                        val currentLang = lang.value
                        // The title is fetched with the key "breathingTitle" for the current
                        // language on every recomposition of this branch.
                        val title = tx(lang.value, "breathingTitle")
                        val onBack = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "health" }
                        }
                        // The breathing content arrives as a remembered composable lambda, so it
                        // sits inside the page's layout with its ColumnScope. The last int shifts
                        // pad by 6 into bits 7–9 because pad is the third argument, so 4 becomes
                        // 256. The 0x6000 places 3 in bits 13–15, flagging the fifth argument, the
                        // content lambda, as static.
                        WellnessDetailPage(
                            currentLang,
                            title,
                            pad,
                            onBack,
                            rememberComposableLambda(878501573, true, object : Function3<ColumnScope, Composer, Int, Unit> {
                                // scope is not used. The body forwards the state holders
                                // themselves, not their values, so BreathingWellnessContent can
                                // read and change them.
                                override fun invoke(scope: ColumnScope, innerComposer: Composer, innerChanged: Int) {
                                    // innerChanged and 17 keeps bits 0 and 4. The body is skipped
                                    // only when bit 4 alone is set and the inner composer allows
                                    // skipping.
                                    if (innerChanged and 17 == 16 && innerComposer.skipping) {
                                        innerComposer.skipToGroupEnd()
                                    } else {
                                        if (isTraceInProgress()) {
                                            traceEventStart(878501573, innerChanged, -1, "com.zalleto.app.ZalleToApp.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:607)")
                                        }
                                        // A changed mask of 0 leaves every argument's status open,
                                        // so the callee compares each one itself.
                                        BreathingWellnessContent(lang, speech, trainerVoiceProfile, context, speechReady, installedTtsVoiceNames, speechVoiceStatus, innerComposer, 0)
                                        if (isTraceInProgress()) {
                                            traceEventEnd()
                                        }
                                    }
                                }
                            }, composer, 54),
                            composer,
                            dirty shl 6 and 0x380 or 0x6000
                        )
                        composer.endReplaceGroup()
                    }
                    "weight" -> {
                        // Built like the breathing detail, with the same flag layout. The title
                        // key is "weightProfileTitle" and back returns to "health".
                        composer.startReplaceGroup(-653697606)
                        sourceInformation(composer, "606@31095L19,606@31116L28,606@31024L120")
                        val currentLang = lang.value
                        val title = tx(lang.value, "weightProfileTitle")
                        val onBack = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "health" }
                        }
                        WellnessDetailPage(
                            currentLang,
                            title,
                            pad,
                            onBack,
                            rememberComposableLambda(634964710, true, object : Function3<ColumnScope, Composer, Int, Unit> {
                                override fun invoke(scope: ColumnScope, innerComposer: Composer, innerChanged: Int) {
                                    if (innerChanged and 17 == 16 && innerComposer.skipping) {
                                        innerComposer.skipToGroupEnd()
                                    } else {
                                        if (isTraceInProgress()) {
                                            traceEventStart(634964710, innerChanged, -1, "com.zalleto.app.ZalleToApp.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:606)")
                                        }
                                        // The weight content receives only the lang holder and no
                                        // speech state.
                                        WeightWellnessContent(lang, innerComposer, 0)
                                        if (isTraceInProgress()) {
                                            traceEventEnd()
                                        }
                                    }
                                }
                            }, composer, 54),
                            composer,
                            dirty shl 6 and 0x380 or 0x6000
                        )
                        composer.endReplaceGroup()
                    }
                    "driver-profile" -> {
                        // The driver profile page edits the trainer voice profile and the
                        // language, and it previews the coach voice.
                        composer.startReplaceGroup(-653685472)
                        sourceInformation(composer, "613@31629L256,617@31924L68,618@32033L160,608@31381L830")
                        val currentLang = lang.value
                        val voiceProfile = trainerVoiceProfile.value
                        // The id goes to trainerVoiceProfile and is saved together with the
                        // persona's gender from CoachPersonas.byId. This branch writes gender only
                        // to preferences and leaves the trainerGender state as it is.
                        val onVoiceProfile = rememberInGroup(
                            composer,
                            -1633490746,
                            composer.changed(trainerVoiceProfile) or composer.changedInstance(languagePrefs)
                        ) {
                            { id: String ->
                                trainerVoiceProfile.value = id
                                // Both keys are committed in one edit. apply returns without
                                // waiting for the write to reach storage.
                                languagePrefs.edit()
                                    .putString("trainer_voice_profile", id)
                                    .putString("trainer_gender", CoachPersonas.byId(id).gender)
                                    .apply()
                            }
                        }
                        // The preview line comes from coachLine with the PREVIEW cue and is passed
                        // straight to announce with the shared speech holders.
                        val onPreview = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(lang) or composer.changedInstance(speech) or
                                composer.changed(trainerVoiceProfile) or composer.changedInstance(context)
                        ) {
                            {
                                val line = coachLine(coachTurn, trainerVoiceProfile, lang, CoachCue.PREVIEW)
                                announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, line)
                            }
                        }
                        // lang is updated first so the next composition renders in the new
                        // language, and the choice is then saved under "language".
                        val onLanguage = rememberInGroup(
                            composer,
                            -1633490746,
                            composer.changed(lang) or composer.changedInstance(languagePrefs)
                        ) {
                            { nextLang: String ->
                                lang.value = nextLang
                                languagePrefs.edit().putString("language", nextLang)
                                    .apply()
                            }
                        }
                        // The third argument is a constant, so 0x180 (value 3 in bits 7–9)
                        // flags it as static. pad is second and shifts by 3 into bits 4–6.
                        DriverProfilePage(
                            currentLang,
                            pad,
                            BuildConfig.VERSION_NAME,
                            voiceProfile,
                            onVoiceProfile,
                            onPreview,
                            onLanguage,
                            composer,
                            dirty shl 3 and 0x70 or 0x180
                        )
                        composer.endReplaceGroup()
                    }
                    "fasting" -> {
                        // Built like the other wellness details, with the title key
                        // "fastingTitle". Back returns to "health" and the content receives only
                        // lang.
                        composer.startReplaceGroup(-653575099)
                        sourceInformation(composer, "665@34915L19,665@34936L109,665@34850L195")
                        val currentLang = lang.value
                        val title = tx(lang.value, "fastingTitle")
                        val onBack = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "health" }
                        }
                        WellnessDetailPage(
                            currentLang,
                            title,
                            pad,
                            onBack,
                            rememberComposableLambda(-831990722, true, object : Function3<ColumnScope, Composer, Int, Unit> {
                                override fun invoke(scope: ColumnScope, innerComposer: Composer, innerChanged: Int) {
                                    if (innerChanged and 17 == 16 && innerComposer.skipping) {
                                        innerComposer.skipToGroupEnd()
                                    } else {
                                        if (isTraceInProgress()) {
                                            traceEventStart(-831990722, innerChanged, -1, "com.zalleto.app.ZalleToApp.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:665)")
                                        }
                                        FastingWellnessContent(lang, innerComposer, 0)
                                        if (isTraceInProgress()) {
                                            traceEventEnd()
                                        }
                                    }
                                }
                            }, composer, 54),
                            composer,
                            dirty shl 6 and 0x380 or 0x6000
                        )
                        composer.endReplaceGroup()
                    }
                    "community" -> {
                        composer.startReplaceGroup(-653567957)
                        sourceInformation(composer, "669@35110L34,669@35077L73")
                        val currentLang = lang.value
                        // onCreate builds a new list with communities.value + community, so the
                        // state sees a new value and recomposes. Nothing checks for an equal entry
                        // already present, so a repeat is appended.
                        val communityList = communities.value
                        // Remembered once; the callback always reads the current list.
                        val onCreate = rememberInGroup(composer, 5004770, false) {
                            { community: Community ->
                                communities.value = communities.value + community
                            }
                        }
                        // onCreate is the third argument and is flagged static with 0x180, which
                        // is 3 in bits 7–9. pad is fourth, so dirty shl 9 and 0x1c00 moves its
                        // slot into bits 10–12; for example 2 becomes 1024.
                        CommunityPage(
                            currentLang,
                            communityList,
                            onCreate,
                            pad,
                            composer,
                            dirty shl 9 and 0x1c00 or 0x180
                        )
                        composer.endReplaceGroup()
                    }
                    "profile" -> {
                        // The general profile page gathers language, age, system voice, coach
                        // voice and links to the three wellness pages.
                        composer.startReplaceGroup(-653562975)
                        sourceInformation(composer, "672@35256L93,674@35411L74,681@35846L199,685@36090L481,692@36610L141,695@36786L19,696@36843L22,697@36901L20,670@35180L1759")
                        val currentLang = lang.value
                        // This matches the driver-profile language callback, and both write the
                        // same "language" key.
                        val onLanguage = rememberInGroup(
                            composer,
                            -1633490746,
                            composer.changed(lang) or composer.changedInstance(languagePrefs)
                        ) {
                            { nextLang: String ->
                                lang.value = nextLang
                                languagePrefs.edit().putString("language", nextLang)
                                    .apply()
                            }
                        }
                        val currentAge = age.intValue
                        // Age is stored in state and in profilePrefs under "age". No bounds are
                        // applied here, so whatever Int the page supplies is kept.
                        val onAge = rememberInGroup(
                            composer,
                            -1633490746,
                            composer.changed(age) or composer.changedInstance(profilePrefs)
                        ) {
                            { value: Int ->
                                age.intValue = value
                                profilePrefs.edit().putInt("age", value).apply()
                            }
                        }
                        val voiceProfile = trainerVoiceProfile.value
                        val voiceStatus = speechVoiceStatus.value
                        val voiceNames = installedTtsVoiceNames.value
                        val systemVoiceName = selectedSystemVoiceName.value
                        // The preference key joins lang and the voice profile, so each language
                        // and profile pair keeps its own system voice. For example, lang "de" with
                        // profile "F_WARM" gives "tts_voice_de_F_WARM"; both parts are read when
                        // the callback runs.
                        val onSystemVoice = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(selectedSystemVoiceName) or composer.changedInstance(languagePrefs) or
                                composer.changed(lang) or composer.changed(trainerVoiceProfile)
                        ) {
                            { voiceName: String ->
                                selectedSystemVoiceName.value = voiceName
                                languagePrefs.edit()
                                    .putString("tts_voice_" + lang.value + "_" + trainerVoiceProfile.value, voiceName)
                                    .apply()
                            }
                        }
                        // Switching profile also restores the system voice saved for that profile
                        // in the current language. Gender and profile are then saved in one edit.
                        val onVoiceProfile = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(trainerVoiceProfile) or composer.changed(trainerGender) or
                                composer.changed(selectedSystemVoiceName) or composer.changedInstance(languagePrefs) or
                                composer.changed(lang)
                        ) {
                            { id: String ->
                                trainerVoiceProfile.value = id
                                // first throws NoSuchElementException when no entry in
                                // coachVoiceProfiles has this id.
                                val profile = coachVoiceProfiles.first { it.id == id }
                                trainerGender.value = profile.gender
                                // The lookup uses the new id with the current lang. If nothing was
                                // saved, the empty default comes back, and ?: "" covers a null
                                // result from the platform call.
                                val selectedVoiceName = languagePrefs.getString(
                                    "tts_voice_" + lang.value + "_" + id,
                                    ""
                                )
                                selectedSystemVoiceName.value = selectedVoiceName ?: ""
                                languagePrefs.edit()
                                    .putString("trainer_voice_profile", id)
                                    .putString("trainer_gender", profile.gender)
                                    .apply()
                            }
                        }
                        // Unlike the driver-profile preview, this line comes from tx. Exactly
                        // "MALE" in trainerGender picks "voicePreviewMale"; any other value,
                        // including an empty one, picks "voicePreviewFemale".
                        val onVoicePreview = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(lang) or composer.changedInstance(speech) or
                                composer.changed(trainerVoiceProfile) or composer.changedInstance(context) or
                                composer.changed(trainerGender)
                        ) {
                            {
                                val previewLine = tx(
                                    lang.value,
                                    if (trainerGender.value == "MALE") "voicePreviewMale" else "voicePreviewFemale"
                                )
                                announce(
                                    context,
                                    speech,
                                    speechReady,
                                    lang,
                                    trainerVoiceProfile,
                                    installedTtsVoiceNames,
                                    speechVoiceStatus,
                                    previewLine
                                )
                            }
                        }
                        // These three callbacks open the wellness detail pages. Each of those
                        // pages sends its back action to "health", not to "profile".
                        val onWeight = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "weight" }
                        }
                        val onBreathing = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "breathing" }
                        }
                        val onFasting = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "fasting" }
                        }
                        // Sixteen arguments fit in one changed int of ten three-bit slots, so the
                        // second int is 0. pad is the sixth argument, so dirty shl 15 and 0x70000
                        // moves its slot into bits 16–18.
                        ProfilePage(
                            currentLang,
                            onLanguage,
                            currentAge,
                            onAge,
                            context,
                            pad,
                            voiceProfile,
                            voiceStatus,
                            voiceNames,
                            systemVoiceName,
                            onSystemVoice,
                            onVoiceProfile,
                            onVoicePreview,
                            onWeight,
                            onBreathing,
                            onFasting,
                            composer,
                            dirty shl 15 and 0x70000,
                            0
                        )
                        composer.endReplaceGroup()
                    }
                    "workout" -> {
                        // The strength workout page is driven by selected, duration, remaining,
                        // running, done and strengthTimerHasStarted. All of them are changed only
                        // through the callbacks below.
                        composer.startReplaceGroup(-653505036)
                        sourceInformation(composer, "703@37123L373,714@37629L145,717@37899L104,720@38155L152,721@38340L27,722@38399L32,723@38469L37,724@38543L57,727@38750L440,733@39229L141,699@36969L2450")
                        val currentLang = lang.value
                        val moves = activeMoves
                        val selectedIndex = selected.intValue
                        // Order matters here. completeSelectedStrengthMoveIfNeeded runs while
                        // selected still points at the move being left. Then the new move's
                        // seconds become both duration and remaining, and done, running and
                        // started are cleared. activeMoves[next] throws for an index outside the
                        // list.
                        val onSelect = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(completedItemsInSession) or composer.changed(selected) or
                                composer.changed(completedExercises) or composer.changedInstance(profilePrefs) or
                                composer.changed(duration) or composer.changedInstance(activeMoves) or
                                composer.changed(remaining) or composer.changed(done) or
                                composer.changed(running) or composer.changed(strengthTimerHasStarted)
                        ) {
                            { next: Int ->
                                completeSelectedStrengthMoveIfNeeded(profilePrefs, completedItemsInSession, selected, completedExercises)
                                selected.intValue = next
                                duration.intValue = activeMoves[next].seconds
                                remaining.intValue = duration.intValue
                                done.value = false
                                running.value = false
                                strengthTimerHasStarted.value = false
                            }
                        }
                        val isRunning = running.value
                        val timerHasStarted = strengthTimerHasStarted.value
                        // The callback does nothing once done is set. A press while running pauses
                        // and keeps remaining. A press while paused resumes from remaining,
                        // refilled from duration only at 0 or below: duration 45 with remaining 0
                        // restarts at 45, while remaining 12 resumes at 12.
                        val onToggle = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(done) or composer.changed(running) or composer.changed(remaining) or
                                composer.changed(duration) or composer.changed(strengthTimerHasStarted)
                        ) {
                            {
                                if (!done.value) {
                                    running.value = if (running.value) {
                                        false
                                    } else {
                                        if (remaining.intValue <= 0) {
                                            remaining.intValue = duration.intValue
                                        }
                                        // Among these callbacks, started is cleared only by
                                        // onSelect, onDuration and onExit, so a pause keeps it
                                        // true.
                                        strengthTimerHasStarted.value = true
                                        true
                                    }
                                }
                            }
                        }
                        val remainingSeconds = remaining.intValue
                        val durationSeconds = duration.intValue
                        // A new length resets remaining to the same value and stops the timer. For
                        // example, choosing 60 mid-run leaves duration 60, remaining 60 and the
                        // timer paused.
                        val onDuration = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(duration) or composer.changed(remaining) or composer.changed(running) or
                                composer.changed(strengthTimerHasStarted)
                        ) {
                            { seconds: Int ->
                                duration.intValue = seconds
                                remaining.intValue = seconds
                                running.value = false
                                strengthTimerHasStarted.value = false
                            }
                        }
                        val isDone = done.value
                        // getOrElse gives false for an index outside completedPlanDays, so an
                        // active day beyond the list reads as not done.
                        val dayDone = completedPlanDays.getOrElse(activePlanDay.intValue) { false }
                        // Before going home, the timer is reset to the first move so the page
                        // opens clean next time. activeMoves[0] throws when the list is empty.
                        val onExit = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(selected) or composer.changed(duration) or
                                composer.changedInstance(activeMoves) or composer.changed(remaining) or
                                composer.changed(done) or composer.changed(running) or
                                composer.changed(strengthTimerHasStarted) or composer.changed(page)
                        ) {
                            {
                                selected.intValue = 0
                                duration.intValue = activeMoves[0].seconds
                                remaining.intValue = duration.intValue
                                done.value = false
                                running.value = false
                                strengthTimerHasStarted.value = false
                                page.value = "home"
                            }
                        }
                        // All finishing work is done by finishStrengthSession, which receives the
                        // holders so it can change them. The long key list rebuilds the lambda
                        // when any of those holder objects differs.
                        val onFinish = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(running) or composer.changed(completedItemsInSession) or
                                composer.changed(selected) or composer.changed(completedExercises) or
                                composer.changedInstance(profilePrefs) or composer.changedInstance(activeMoves) or
                                composer.changed(done) or composer.changed(lang) or
                                composer.changedInstance(speech) or composer.changed(trainerVoiceProfile) or
                                composer.changedInstance(context) or composer.changed(page) or
                                composer.changed(sessionCounted) or composer.changed(completedWorkouts) or
                                composer.changed(planCompletionVersion) or composer.changed(activePlanDay)
                        ) {
                            {
                                finishStrengthSession(
                                    activeMoves,
                                    running,
                                    profilePrefs,
                                    completedItemsInSession,
                                    selected,
                                    completedExercises,
                                    done,
                                    lang,
                                    context,
                                    speech,
                                    speechReady,
                                    trainerVoiceProfile,
                                    installedTtsVoiceNames,
                                    speechVoiceStatus,
                                    page,
                                    activePlanDay,
                                    sessionCounted,
                                    completedWorkouts,
                                    planCompletionVersion
                                )
                            }
                        }
                        // Any message from the page is forwarded to announce together with the
                        // shared speech holders.
                        val onAnnounce = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(lang) or composer.changedInstance(speech) or
                                composer.changed(trainerVoiceProfile) or composer.changedInstance(context)
                        ) {
                            { message: String ->
                                announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, message)
                            }
                        }
                        // activePlanDay.intValue is read when the button is pressed. Tai chi
                        // therefore starts for the day the strength session is on at that moment.
                        val onStartTai = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(running) or composer.changed(strengthTimerHasStarted) or
                                composer.changed(taiRunning) or composer.changed(taiTimerHasStarted) or
                                composer.changed(activeTaiPlanDay) or composer.changed(todayPlanDay) or
                                composer.changed(taiSelected) or composer.changed(taiDone) or
                                composer.changed(taiDuration) or composer.changed(taiRemaining) or
                                composer.changed(sessionCounted) or composer.changed(completedTaiFormsInSession) or
                                composer.changed(page) or composer.changed(activePlanDay)
                        ) {
                            {
                                beginTaiChiSession(
                                    running,
                                    strengthTimerHasStarted,
                                    taiRunning,
                                    taiTimerHasStarted,
                                    todayPlanDay,
                                    activeTaiPlanDay,
                                    taiSelected,
                                    taiDone,
                                    taiDuration,
                                    taiRemaining,
                                    sessionCounted,
                                    completedTaiFormsInSession,
                                    page,
                                    activePlanDay.intValue
                                )
                            }
                        }
                        // The active day is copied into selectedPlanDay before switching, so the
                        // detail page shows the day being trained.
                        val onOpenDay = rememberInGroup(
                            composer,
                            -1746271574,
                            composer.changed(selectedPlanDay) or composer.changed(activePlanDay) or composer.changed(page)
                        ) {
                            {
                                selectedPlanDay.intValue = activePlanDay.intValue
                                page.value = "plan-detail"
                            }
                        }
                        val gender = trainerGender.value
                        val voiceStatus = speechVoiceStatus.value
                        // trainerVoiceProfile is set before the key is built, so the lookup uses
                        // the new profile. "MALE" gives "M_WARM" and any other value gives
                        // "F_WARM"; with lang "en" the key becomes "tts_voice_en_M_WARM".
                        val onGender = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(trainerGender) or composer.changed(trainerVoiceProfile) or
                                composer.changed(selectedSystemVoiceName) or composer.changedInstance(languagePrefs) or
                                composer.changed(lang)
                        ) {
                            { value: String ->
                                trainerGender.value = value
                                trainerVoiceProfile.value = if (value == "MALE") "M_WARM" else "F_WARM"
                                val prefVoiceName = languagePrefs.getString(
                                    "tts_voice_" + lang.value + "_" + trainerVoiceProfile.value,
                                    ""
                                )
                                selectedSystemVoiceName.value = prefVoiceName ?: ""
                                languagePrefs.edit()
                                    .putString("trainer_gender", value)
                                    .putString("trainer_voice_profile", trainerVoiceProfile.value)
                                    .apply()
                            }
                        }
                        // This preview is the same as the profile page's: a male or female line
                        // from tx, chosen by an exact "MALE" match and spoken through announce.
                        val onVoicePreview = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(lang) or composer.changedInstance(speech) or
                                composer.changed(trainerVoiceProfile) or composer.changedInstance(context) or
                                composer.changed(trainerGender)
                        ) {
                            {
                                val previewLine = tx(
                                    lang.value,
                                    if (trainerGender.value == "MALE") "voicePreviewMale" else "voicePreviewFemale"
                                )
                                announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, previewLine)
                            }
                        }
                        // Twenty-two arguments need three changed ints of ten slots each. pad is
                        // the twenty-second argument, which is slot 2 of the third int, so dirty
                        // shl 3 and 0x70 is passed last and the first two ints are 0.
                        WorkoutPage(
                            currentLang,
                            moves,
                            selectedIndex,
                            onSelect,
                            isRunning,
                            timerHasStarted,
                            onToggle,
                            remainingSeconds,
                            durationSeconds,
                            onDuration,
                            isDone,
                            dayDone,
                            onExit,
                            onFinish,
                            onAnnounce,
                            onStartTai,
                            onOpenDay,
                            gender,
                            voiceStatus,
                            onGender,
                            onVoicePreview,
                            pad,
                            composer,
                            0,
                            0,
                            dirty shl 3 and 0x70
                        )
                        composer.endReplaceGroup()
                    }
                    "plan" -> {
                        // The plan overview lists the days with today's day and each day's two
                        // completion flags.
                        composer.startReplaceGroup(-653738738)
                        sourceInformation(composer, "587@29793L54,587@29739L108")
                        val currentLang = lang.value
                        val today = todayPlanDay.intValue
                        val parts = completedPlanParts
                        // The chosen day is written before the page switch, so the detail branch
                        // reads it on its first composition.
                        val onDay = rememberInGroup(
                            composer,
                            -1633490746,
                            composer.changed(selectedPlanDay) or composer.changed(page)
                        ) {
                            { day: Int ->
                                selectedPlanDay.intValue = day
                                page.value = "plan-detail"
                            }
                        }
                        // pad is the second argument here, so its flags move into bits 4–6.
                        PlanPage(
                            currentLang,
                            pad,
                            today,
                            parts,
                            onDay,
                            composer,
                            dirty shl 3 and 0x70
                        )
                        composer.endReplaceGroup()
                    }
                    "plan-detail" -> {
                        // The plan detail shows one day from selectedPlanDay and can start either
                        // part of that day.
                        composer.startReplaceGroup(-653733672)
                        sourceInformation(composer, "594@30326L17,595@30380L41,596@30454L39,588@29881L630")
                        val currentLang = lang.value
                        val day = selectedPlanDay.intValue
                        // Both move lists are recomputed from selectedPlanDay on every
                        // recomposition of this branch.
                        val moves = planMovesForDay(selectedPlanDay.intValue)
                        val taiMoves = planTaiMovesForDay(selectedPlanDay.intValue)
                        // Days outside the lists read as not done and both parts as false. In each
                        // pair, first is used as the strength part and second as the tai chi part.
                        val dayDone = completedPlanDays.getOrElse(selectedPlanDay.intValue) { false }
                        val strengthPartDone = completedPlanParts.getOrElse(selectedPlanDay.intValue) { false to false }.first
                        val taiPartDone = completedPlanParts.getOrElse(selectedPlanDay.intValue) { false to false }.second
                        val onBack = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "plan" }
                        }
                        // selectedPlanDay.intValue is read at press time and passed as the day, so
                        // the session starts for the day shown.
                        val onStartStrength = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(taiRunning) or composer.changed(taiTimerHasStarted) or
                                composer.changed(running) or composer.changed(strengthTimerHasStarted) or
                                composer.changed(activePlanDay) or composer.changed(todayPlanDay) or
                                composer.changed(done) or composer.changed(selected) or
                                composer.changed(duration) or composer.changed(remaining) or
                                composer.changed(sessionCounted) or composer.changed(completedItemsInSession) or
                                composer.changed(page) or composer.changed(selectedPlanDay)
                        ) {
                            {
                                beginStrengthSession(
                                    taiRunning,
                                    taiTimerHasStarted,
                                    running,
                                    strengthTimerHasStarted,
                                    todayPlanDay,
                                    activePlanDay,
                                    done,
                                    selected,
                                    duration,
                                    remaining,
                                    sessionCounted,
                                    completedItemsInSession,
                                    page,
                                    selectedPlanDay.intValue
                                )
                            }
                        }
                        // This mirrors onStartStrength but hands the tai chi holders to
                        // beginTaiChiSession for the selected day.
                        val onStartTai = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(running) or composer.changed(strengthTimerHasStarted) or
                                composer.changed(taiRunning) or composer.changed(taiTimerHasStarted) or
                                composer.changed(activeTaiPlanDay) or composer.changed(todayPlanDay) or
                                composer.changed(taiSelected) or composer.changed(taiDone) or
                                composer.changed(taiDuration) or composer.changed(taiRemaining) or
                                composer.changed(sessionCounted) or composer.changed(completedTaiFormsInSession) or
                                composer.changed(page) or composer.changed(selectedPlanDay)
                        ) {
                            {
                                beginTaiChiSession(
                                    running,
                                    strengthTimerHasStarted,
                                    taiRunning,
                                    taiTimerHasStarted,
                                    todayPlanDay,
                                    activeTaiPlanDay,
                                    taiSelected,
                                    taiDone,
                                    taiDuration,
                                    taiRemaining,
                                    sessionCounted,
                                    completedTaiFormsInSession,
                                    page,
                                    selectedPlanDay.intValue
                                )
                            }
                        }
                        // Twelve arguments take two ints. pad is the eighth argument, so dirty shl
                        // 21 and 0x1c00000 places its slot in bits 22–24; for example 4 becomes
                        // 0x800000.
                        PlanDetailPage(
                            currentLang,
                            day,
                            moves,
                            taiMoves,
                            dayDone,
                            strengthPartDone,
                            taiPartDone,
                            pad,
                            onBack,
                            onStartStrength,
                            onStartTai,
                            composer,
                            dirty shl 21 and 0x1c00000,
                            0
                        )
                        composer.endReplaceGroup()
                    }
                    "driver-plan" -> {
                        // The driver plan page shows the current plan with its active days and
                        // lets the user edit complaints or move to check, breathing or home.
                        composer.startReplaceGroup(-653657331)
                        sourceInformation(composer, "628@32527L193,632@32757L25,633@32822L29,634@32882L17,623@32266L651")
                        val currentLang = lang.value
                        val plan = driverPlan.value
                        // The second argument is the epoch day 27 days before today; for example,
                        // day 20000 gives 19973. It is taken from the clock again on every
                        // recomposition.
                        val activeDays = activeDriverDays(driverPlanPrefs, LocalDate.now().toEpochDay() - 27)
                        // The callback copies the plan with the new complaints and assigns it,
                        // then saves driverPlan.value. Because the save comes after the
                        // assignment, the stored plan is the updated one.
                        val onComplaints = rememberInGroup(composer, -1633490746, composer.changedInstance(driverPlanPrefs)) {
                            { selectedComplaints: List<Complaint> ->
                                driverPlan.value = driverPlan.value.copy(complaints = selectedComplaints)
                                DriverPlan.save(driverPlanPrefs, driverPlan.value)
                            }
                        }
                        val onCheck = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "driver-check" }
                        }
                        val onBreathing = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "driver-breathing" }
                        }
                        val onHome = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "home" }
                        }
                        // This uses the same flag layout as the home page: pad second in bits 4–6,
                        // with the plan's slot left at 0.
                        DriverPlanPage(
                            currentLang,
                            pad,
                            plan,
                            activeDays,
                            onComplaints,
                            onCheck,
                            onBreathing,
                            onHome,
                            composer,
                            dirty shl 3 and 0x70 or (0 shl 6)
                        )
                        composer.endReplaceGroup()
                    }
                    "driver-fitness" -> {
                        // The driver fitness page opens the routine stored in driverRoutineToOpen
                        // and speaks through the shared voice.
                        composer.startReplaceGroup(1213631453)
                        sourceInformation(composer, "661@34661L17,662@34710L32,660@34605L25,657@34465L355")
                        val currentLang = lang.value
                        val complaints = driverPlan.value.complaints
                        // The id is whatever the last opener stored: a routine id from the home
                        // page, or "morning" from the health page.
                        val toOpen = driverRoutineToOpen.value
                        val onBack = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "home" }
                        }
                        val onAnnounce = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(lang) or composer.changedInstance(speech) or
                                composer.changed(trainerVoiceProfile) or composer.changedInstance(context)
                        ) {
                            { message: String ->
                                announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, message)
                            }
                        }
                        // The callback returns a line from coachLine for the given cue. coachTurn
                        // is passed as a holder, so each call sees its current value.
                        val onCoachLine = rememberInGroup(
                            composer,
                            -1746271574,
                            composer.changed(trainerVoiceProfile) or composer.changed(lang)
                        ) {
                            { cue: CoachCue -> coachLine(coachTurn, trainerVoiceProfile, lang, cue) }
                        }
                        // No pad is passed and both changed ints are 0, so the callee compares
                        // every argument itself.
                        DriverFitnessPage(
                            currentLang,
                            onBack,
                            onAnnounce,
                            toOpen,
                            complaints,
                            onCoachLine,
                            composer,
                            0,
                            0
                        )
                        composer.endReplaceGroup()
                    }
                    "driver-check" -> {
                        // The driver check page takes a new test, decides the new level, and
                        // records the test at the front of the history.
                        composer.startReplaceGroup(-653634062)
                        sourceInformation(composer, "639@33083L1113,654@34227L24,636@32973L1296")
                        val currentLang = lang.value
                        val onSubmit = rememberInGroup(
                            composer,
                            -1746271574,
                            composer.changedInstance(driverPlanPrefs) or composer.changed(page)
                        ) {
                            { test: TestSnapshot, stress: Int? ->
                                val previous = driverPlan.value.lastTest
                                // decideLevel receives the current level, the previous test (null
                                // before the first), and the new test. It also gets active days
                                // counted from the previous test's day, or from the new test's day
                                // when none exists, plus the complaints. The last argument is 2
                                // for at least 12 chair stands in 30 seconds, else 1, so 11 or
                                // null give 1 and 12 gives 2.
                                val decision = TrainingAdaptation.decideLevel(
                                    driverPlan.value.level,
                                    previous,
                                    test,
                                    activeDriverDays(driverPlanPrefs, previous?.epochDay ?: test.epochDay),
                                    driverPlan.value.complaints,
                                    if ((test.chairStand30s ?: 0) >= 12) 2 else 1
                                )
                                val current = driverPlan.value
                                // New level, unchanged complaints, latest test first, level reason, stress if given.
                                driverPlan.value = current.copy(
                                    decision.level,
                                    current.complaints,
                                    listOf(test) + driverPlan.value.history,
                                    decision.reason,
                                    stress ?: driverPlan.value.stress
                                )
                                // The save follows the state write so the stored plan matches the
                                // one shown, and only then does the page switch back to the plan.
                                DriverPlan.save(driverPlanPrefs, driverPlan.value)
                                page.value = "driver-plan"
                            }
                        }
                        val onBack = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "driver-plan" }
                        }
                        // pad is the second argument, so dirty shl 3 and 0x70 moves its flags into
                        // bits 4–6.
                        DriverCheckPage(currentLang, pad, onSubmit, onBack, composer, dirty shl 3 and 0x70)
                        composer.endReplaceGroup()
                    }
                    "health" -> {
                        // The health page shows the connection status and links to announcements,
                        // the wellness details and the morning routine.
                        composer.startReplaceGroup(-653712759)
                        sourceInformation(composer, "599@30588L48,600@30673L32,601@30740L19,602@30797L22,603@30855L20,604@30917L60,598@30540L455")
                        val currentLang = lang.value
                        val connectStatus = healthConnectStatus.value
                        // The callback launches the permission request with the given set. The
                        // result comes back through the launcher's own callback, not through this
                        // lambda.
                        val onConnect = rememberInGroup(
                            composer,
                            -1633490746,
                            composer.changedInstance(healthPermissionLauncher) or composer.changedInstance(permissions)
                        ) {
                            { healthPermissionLauncher.launch(permissions) }
                        }
                        val onAnnounce = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(lang) or composer.changedInstance(speech) or
                                composer.changed(trainerVoiceProfile) or composer.changedInstance(context)
                        ) {
                            { message: String ->
                                announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, message)
                            }
                        }
                        val onWeight = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "weight" }
                        }
                        val onBreathing = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "breathing" }
                        }
                        val onFasting = rememberInGroup(composer, 5004770, composer.changed(page)) {
                            { page.value = "fasting" }
                        }
                        // The id "morning" is stored before the page switch, so the fitness page
                        // opens on that routine.
                        val onMorningRoutine = rememberInGroup(
                            composer,
                            -1633490746,
                            composer.changed(driverRoutineToOpen) or composer.changed(page)
                        ) {
                            {
                                driverRoutineToOpen.value = "morning"
                                page.value = "driver-fitness"
                            }
                        }
                        // pad is the fourth argument, so dirty shl 9 and 0x1c00 moves its slot
                        // into bits 10–12.
                        HealthPage(
                            currentLang,
                            connectStatus,
                            onConnect,
                            pad,
                            onAnnounce,
                            onWeight,
                            onBreathing,
                            onFasting,
                            onMorningRoutine,
                            composer,
                            dirty shl 9 and 0x1c00
                        )
                        composer.endReplaceGroup()
                    }
                    else -> {
                        // Any page value not matched above lands here, not only a tai chi page
                        // name.
                        composer.startReplaceGroup(-653426197)
                        sourceInformation(composer, "743@39631L150,746@39946L60,747@40049L42,748@40124L26,751@40281L161,754@40573L108,755@40713L32,758@40895L440,764@41374L141,738@39444L2089")
                        val currentLang = lang.value
                        val moves = activeTaiMoves
                        val selectedIndex = taiSelected.intValue
                        // The callback switches form and resets its timer from
                        // activeTaiMoves[next].seconds. Unlike the strength onSelect, there is no
                        // completion step and taiDone is left as it is. An index outside
                        // activeTaiMoves throws.
                        val onSelect = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(taiSelected) or composer.changed(taiDuration) or
                                composer.changedInstance(activeTaiMoves) or composer.changed(taiRemaining) or
                                composer.changed(taiRunning) or composer.changed(taiTimerHasStarted)
                        ) {
                            { next: Int ->
                                taiSelected.intValue = next
                                taiDuration.intValue = activeTaiMoves[next].seconds
                                taiRemaining.intValue = taiDuration.intValue
                                taiRunning.value = false
                                taiTimerHasStarted.value = false
                            }
                        }
                        val isDone = taiDone.value
                        // Completion here is looked up by activeTaiPlanDay, with false for any day
                        // outside completedPlanDays.
                        val dayDone = completedPlanDays.getOrElse(activeTaiPlanDay.intValue) { false }
                        val onOpenDay = rememberInGroup(
                            composer,
                            -1746271574,
                            composer.changed(selectedPlanDay) or composer.changed(activeTaiPlanDay) or composer.changed(page)
                        ) {
                            {
                                // The tai chi day, not the strength day, is copied into
                                // selectedPlanDay before opening the detail page.
                                selectedPlanDay.intValue = activeTaiPlanDay.intValue
                                page.value = "plan-detail"
                            }
                        }
                        // This starts strength for activeTaiPlanDay, read at press time, so both
                        // parts of a day can be trained in sequence.
                        val onStartStrength = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(taiRunning) or composer.changed(taiTimerHasStarted) or
                                composer.changed(running) or composer.changed(strengthTimerHasStarted) or
                                composer.changed(activePlanDay) or composer.changed(todayPlanDay) or
                                composer.changed(done) or composer.changed(selected) or
                                composer.changed(duration) or composer.changed(remaining) or
                                composer.changed(sessionCounted) or composer.changed(completedItemsInSession) or
                                composer.changed(page) or composer.changed(activeTaiPlanDay)
                        ) {
                            {
                                beginStrengthSession(
                                    taiRunning,
                                    taiTimerHasStarted,
                                    running,
                                    strengthTimerHasStarted,
                                    todayPlanDay,
                                    activePlanDay,
                                    done,
                                    selected,
                                    duration,
                                    remaining,
                                    sessionCounted,
                                    completedItemsInSession,
                                    page,
                                    activeTaiPlanDay.intValue
                                )
                            }
                        }
                        // finishTaiChiSequence receives the tai chi holders, the counters and the
                        // speech state, and it does all the finishing work.
                        val onFinish = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(taiRunning) or composer.changed(taiDone) or
                                composer.changed(sessionCounted) or composer.changedInstance(profilePrefs) or
                                composer.changed(completedWorkouts) or composer.changed(planCompletionVersion) or
                                composer.changed(activeTaiPlanDay) or composer.changedInstance(activeTaiMoves) or
                                composer.changed(lang) or composer.changedInstance(speech) or
                                composer.changed(trainerVoiceProfile) or composer.changedInstance(context)
                        ) {
                            {
                                finishTaiChiSequence(
                                    activeTaiMoves,
                                    profilePrefs,
                                    taiRunning,
                                    taiDone,
                                    activeTaiPlanDay,
                                    sessionCounted,
                                    completedWorkouts,
                                    planCompletionVersion,
                                    lang,
                                    context,
                                    speech,
                                    speechReady,
                                    trainerVoiceProfile,
                                    installedTtsVoiceNames,
                                    speechVoiceStatus
                                )
                            }
                        }
                        val isRunning = taiRunning.value
                        val timerHasStarted = taiTimerHasStarted.value
                        // This follows the same rule as the strength toggle. It does nothing once
                        // taiDone is set, a press while running pauses, and a resume refills
                        // taiRemaining from taiDuration only at 0 or below.
                        val onToggle = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(taiDone) or composer.changed(taiRunning) or
                                composer.changed(taiRemaining) or composer.changed(taiDuration) or
                                composer.changed(taiTimerHasStarted)
                        ) {
                            {
                                if (!taiDone.value) {
                                    taiRunning.value = if (taiRunning.value) {
                                        false
                                    } else {
                                        if (taiRemaining.intValue <= 0) {
                                            taiRemaining.intValue = taiDuration.intValue
                                        }
                                        taiTimerHasStarted.value = true
                                        true
                                    }
                                }
                            }
                        }
                        val remainingSeconds = taiRemaining.intValue
                        val durationSeconds = taiDuration.intValue
                        // A new tai chi length resets taiRemaining to the same value, stops the
                        // timer and clears taiTimerHasStarted.
                        val onDuration = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(taiDuration) or composer.changed(taiRemaining) or
                                composer.changed(taiRunning) or composer.changed(taiTimerHasStarted)
                        ) {
                            { seconds: Int ->
                                taiDuration.intValue = seconds
                                taiRemaining.intValue = seconds
                                taiRunning.value = false
                                taiTimerHasStarted.value = false
                            }
                        }
                        val onAnnounce = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(lang) or composer.changedInstance(speech) or
                                composer.changed(trainerVoiceProfile) or composer.changedInstance(context)
                        ) {
                            { message: String ->
                                announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, message)
                            }
                        }
                        val gender = trainerGender.value
                        val voiceStatus = speechVoiceStatus.value
                        // This matches the workout gender callback. It writes the gender, derives
                        // the warm profile, restores that profile's saved system voice for the
                        // current language, and saves gender and profile together.
                        val onGender = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(trainerGender) or composer.changed(trainerVoiceProfile) or
                                composer.changed(selectedSystemVoiceName) or composer.changedInstance(languagePrefs) or
                                composer.changed(lang)
                        ) {
                            { value: String ->
                                trainerGender.value = value
                                trainerVoiceProfile.value = if (value == "MALE") "M_WARM" else "F_WARM"
                                val prefVoiceName = languagePrefs.getString(
                                    "tts_voice_" + lang.value + "_" + trainerVoiceProfile.value,
                                    ""
                                )
                                selectedSystemVoiceName.value = prefVoiceName ?: ""
                                languagePrefs.edit()
                                    .putString("trainer_gender", value)
                                    .putString("trainer_voice_profile", trainerVoiceProfile.value)
                                    .apply()
                            }
                        }
                        val onVoicePreview = rememberInGroup(
                            composer,
                            -1224400529,
                            composer.changed(lang) or composer.changedInstance(speech) or
                                composer.changed(trainerVoiceProfile) or composer.changedInstance(context) or
                                composer.changed(trainerGender)
                        ) {
                            {
                                val previewLine = tx(
                                    lang.value,
                                    if (trainerGender.value == "MALE") "voicePreviewMale" else "voicePreviewFemale"
                                )
                                announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, previewLine)
                            }
                        }
                        // Twenty-one arguments need three ints. pad is the third argument, so
                        // dirty shl 6 and 0x380 fills bits 7–9 of the first int and the other two
                        // ints are 0.
                        TaiPage(
                            currentLang,
                            moves,
                            pad,
                            selectedIndex,
                            onSelect,
                            isDone,
                            dayDone,
                            onOpenDay,
                            onStartStrength,
                            onFinish,
                            isRunning,
                            timerHasStarted,
                            onToggle,
                            remainingSeconds,
                            durationSeconds,
                            onDuration,
                            onAnnounce,
                            gender,
                            voiceStatus,
                            onGender,
                            onVoicePreview,
                            composer,
                            dirty shl 6 and 0x380,
                            0,
                            0
                        )
                        composer.endReplaceGroup()
                    }
                }
                // This closes the trace event opened before the when block, whichever branch ran.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    }
