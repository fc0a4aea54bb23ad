/*
 * Builds the three breathing exercises shown on the wellness page as plain text records. Each of
 * the four texts of an exercise comes from one pick call, given the requested language and a
 * Triple of the same wording in German, English and Russian, in that order. The list order is
 * fixed: belly breathing, box breathing, then long exhale.
 */
package com.zalleto.app

/**
 * Holds only display text. The timings live inside the steps prose, not in numeric fields, so
 * changing a duration means editing all three language variants of that sentence. As a data class,
 * two specs with identical strings compare equal.
 */
internal data class BreathSpec(
    val name: String,
    val description: String,
    val steps: String,
    val safety: String
)

/** The breathing exercises of the wellness page, in [lang] (see [pick]). */
internal fun breathSpecs(lang: String): List<BreathSpec> = listOf(
    BreathSpec(
        pick(lang, Triple("Bauchatmung", "Belly breathing", "Диафрагмальное дыхание")),
        pick(lang, Triple("Beruhigt und lockert den Bauchraum.", "Calms you and loosens the belly.", "Успокаивает и расслабляет живот.")),
        pick(lang, Triple("Eine Hand auf den Bauch legen. Vier Sekunden durch die Nase einatmen, der Bauch hebt sich. Sechs Sekunden ausatmen. Fünf Minuten wiederholen.", "Rest a hand on your belly. Breathe in through your nose for four seconds, the belly rises. Breathe out for six seconds. Repeat for five minutes.", "Положите руку на живот. Вдыхайте носом четыре секунды, живот поднимается. Выдыхайте шесть секунд. Повторяйте пять минут.")),
        pick(lang, Triple("Bei Schwindel normal weiteratmen.", "If you feel dizzy, breathe normally.", "При головокружении дышите как обычно.")),
    ),
    BreathSpec(
        pick(lang, Triple("Box-Atmung", "Box breathing", "Квадратное дыхание")),
        pick(lang, Triple("Vier gleich lange Abschnitte für mehr Ruhe und Fokus.", "Four equal parts for calm and focus.", "Четыре равные фазы для спокойствия и концентрации.")),
        pick(lang, Triple("Vier Sekunden einatmen, vier halten, vier ausatmen, vier halten. Zehn Runden.", "Breathe in for four seconds, hold for four, breathe out for four, hold for four. Ten rounds.", "Вдох четыре секунды, задержка четыре, выдох четыре, задержка четыре. Десять кругов.")),
        pick(lang, Triple("Bei Herz- oder Lungenerkrankungen die Haltephasen weglassen.", "With heart or lung conditions, leave out the holds.", "При болезнях сердца или лёгких пропускайте задержки.")),
    ),
    BreathSpec(
        pick(lang, Triple("Lange Ausatmung", "Long exhale", "Длинный выдох")),
        pick(lang, Triple("Hilft beim Abschalten vor dem Schlafen.", "Helps you switch off before sleep.", "Помогает расслабиться перед сном.")),
        pick(lang, Triple("Vier Sekunden einatmen, acht Sekunden durch locker gespitzte Lippen ausatmen. Drei Minuten.", "Breathe in for four seconds and out for eight through loosely pursed lips. Three minutes.", "Вдох четыре секунды, выдох восемь секунд через слегка сомкнутые губы. Три минуты.")),
        pick(lang, Triple("Nicht pressen; die Ausatmung bleibt locker.", "Don't force it; the exhale stays relaxed.", "Не напрягайтесь, выдох остаётся свободным.")),
    ),
)
