package com.zalleto.app

import androidx.compose.ui.graphics.Color

/** Secondary text. */
val muted = Color(0xFF66717F)
/** Done and confirmed. */
val green = Color(0xFF23875A)
/** In progress. */
val blue = Color(0xFF2A65C4)

/** The app's texts by key: German, English, Russian. */
private val texts: Map<String, Triple<String, String, String>> = mapOf(
    // bottom bar and updates
    "navHome" to Triple("Start", "Home", "Главная"),
    "navDriver" to Triple("Fahrer", "Driver", "Водитель"),
    "updateAvailable" to Triple("Update verfügbar", "Update available", "Доступно обновление"),
    "install" to Triple("Installieren", "Install", "Установить"),
    "later" to Triple("Später", "Later", "Позже"),
    "updateFailed" to Triple("Update fehlgeschlagen.", "Update failed.", "Обновление не удалось."),
    // account
    "createAccount" to Triple("Konto anlegen", "Create account", "Создать аккаунт"),
    "signIn" to Triple("Anmelden", "Sign in", "Войти"),
    "register" to Triple("Registrieren", "Register", "Зарегистрироваться"),
    "callSign" to Triple("Rufname", "Call sign", "Позывной"),
    "email" to Triple("E-Mail", "Email", "Эл. почта"),
    "password" to Triple("Passwort", "Password", "Пароль"),
    "haveAccount" to Triple("Schon ein Konto? Anmelden", "Have an account? Sign in", "Уже есть аккаунт? Войти"),
    "noAccount" to Triple("Noch kein Konto? Registrieren", "No account yet? Register", "Нет аккаунта? Зарегистрироваться"),
    "passwordPrivacy" to Triple("Das Passwort wird nur an den Server gesendet und nicht auf dem Gerät gespeichert.", "The password is only sent to the server and never stored on the device.", "Пароль отправляется только на сервер и не хранится на устройстве."),
    "authFailed" to Triple("Anmeldung fehlgeschlagen.", "Sign-in failed.", "Не удалось войти."),
    "requestFailed" to Triple("Anfrage fehlgeschlagen.", "Request failed.", "Запрос не удался."),
    "signedIn" to Triple("Angemeldet.", "Signed in.", "Вы вошли."),
    "signedOut" to Triple("Abgemeldet.", "Signed out.", "Вы вышли."),
    "signOut" to Triple("Abmelden", "Sign out", "Выйти"),
    "refresh" to Triple("Aktualisieren", "Refresh", "Обновить"),
    "synced" to Triple("Aktualisiert.", "Synced.", "Обновлено."),
    // workspaces
    "workspaces" to Triple("Gruppen", "Workspaces", "Группы"),
    "workspaceName" to Triple("Name der Gruppe", "Workspace name", "Название группы"),
    "createWorkspace" to Triple("Gruppe anlegen", "Create workspace", "Создать группу"),
    "workspaceSelected" to Triple("Gruppe angelegt.", "Workspace created.", "Группа создана."),
    "noServerSpaces" to Triple("Noch keine Gruppen auf dem Server.", "No workspaces on the server yet.", "На сервере пока нет групп."),
    "members" to Triple("Mitglieder", "Members", "Участники"),
    "inviteEmail" to Triple("E-Mail der eingeladenen Person", "Invitee's email", "Эл. почта приглашённого"),
    "invite" to Triple("Einladen", "Invite", "Пригласить"),
    "oneTimeInviteToken" to Triple("Einmaliger Einladungscode", "One-time invite token", "Одноразовый код приглашения"),
    "inviteTokenPrivacy" to Triple("Nur einmal gültig. Teilen Sie ihn nur mit der eingeladenen Person.", "Valid once. Share it only with the person you invited.", "Действует один раз. Передайте его только приглашённому."),
    "joinToken" to Triple("Einladungscode", "Invite token", "Код приглашения"),
    "joinWorkspace" to Triple("Gruppe beitreten", "Join workspace", "Вступить в группу"),
    "defaultVisibility" to Triple("Andere Mitglieder sehen standardmäßig nur eine Zusammenfassung.", "By default other members see a summary only.", "По умолчанию другие участники видят только сводку."),
    // person profiles
    "personProfiles" to Triple("Personenprofile", "Person profiles", "Профили людей"),
    "profileName" to Triple("Name", "Name", "Имя"),
    "birthYear" to Triple("Geburtsjahr", "Birth year", "Год рождения"),
    "yearNotSet" to Triple("Jahr offen", "year not set", "год не указан"),
    "minorProfile" to Triple("Minderjährige Person", "Minor", "Несовершеннолетний"),
    "minorLabel" to Triple("minderjährig", "minor", "несовершеннолетний"),
    "createProfile" to Triple("Profil anlegen", "Create profile", "Создать профиль"),
    "profileCreated" to Triple("Profil angelegt.", "Profile created.", "Профиль создан."),
    "profilePrivacy" to Triple("Profile Minderjähriger brauchen ein volles Geburtsjahr.", "A minor's profile needs a full birth year.", "Для профиля несовершеннолетнего нужен полный год рождения."),
    // profile page and voice
    "profile" to Triple("Profil", "Profile", "Профиль"),
    "language" to Triple("Sprache", "Language", "Язык"),
    "age" to Triple("Alter", "Age", "Возраст"),
    "coachVoice" to Triple("Trainerstimme", "Coach voice", "Голос тренера"),
    "systemVoice" to Triple("Systemstimme", "System voice", "Системный голос"),
    "systemVoiceDefault" to Triple("Standard", "Default", "По умолчанию"),
    "voicePreview" to Triple("Stimme anhören", "Preview voice", "Прослушать голос"),
    "voicePreviewFemale" to Triple("Hallo, ich bin deine Trainerin.", "Hello, I am your coach.", "Привет, я твой тренер."),
    "voicePreviewMale" to Triple("Hallo, ich bin dein Trainer.", "Hello, I am your coach.", "Привет, я твой тренер."),
    "speechReady" to Triple("Sprachausgabe bereit", "Speech ready", "Озвучка готова"),
    "speechNotReady" to Triple("Sprachausgabe ist noch nicht bereit.", "Speech output is not ready yet.", "Озвучка ещё не готова."),
    "speechLanguageMissing" to Triple("Für diese Sprache ist keine Stimme installiert.", "No voice is installed for this language.", "Для этого языка не установлен голос."),
    // plan, workout and tai chi
    "plan" to Triple("Plan", "Plan", "План"),
    "today" to Triple("Heute", "Today", "Сегодня"),
    "planDay_0" to Triple("Montag", "Monday", "Понедельник"),
    "planDay_1" to Triple("Dienstag", "Tuesday", "Вторник"),
    "planDay_2" to Triple("Mittwoch", "Wednesday", "Среда"),
    "planDay_3" to Triple("Donnerstag", "Thursday", "Четверг"),
    "planDay_4" to Triple("Freitag", "Friday", "Пятница"),
    "planDay_5" to Triple("Samstag", "Saturday", "Суббота"),
    "planDay_6" to Triple("Sonntag", "Sunday", "Воскресенье"),
    "daysDone" to Triple("Erledigte Tage", "Days done", "Выполнено дней"),
    "dayTrainingDone" to Triple("Tagestraining erledigt", "Day's training done", "Тренировка дня выполнена"),
    "strengthPartDone" to Triple("Kraftteil erledigt", "Strength part done", "Силовая часть выполнена"),
    "taiPartDone" to Triple("Tai-Chi-Teil erledigt", "Tai chi part done", "Часть тай-чи выполнена"),
    "strength" to Triple("Kraft", "Strength", "Сила"),
    "taiChi" to Triple("Tai Chi", "Tai chi", "Тай-чи"),
    "startStrength" to Triple("Krafttraining", "Strength workout", "Силовая тренировка"),
    "startTai" to Triple("Tai Chi", "Tai chi", "Тай-чи"),
    "back" to Triple("Zurück", "Back", "Назад"),
    "start" to Triple("Start", "Start", "Старт"),
    "pause" to Triple("Pause", "Pause", "Пауза"),
    "resume" to Triple("Fortsetzen", "Resume", "Продолжить"),
    "next" to Triple("Weiter", "Next", "Далее"),
    "finish" to Triple("Abschließen", "Finish", "Завершить"),
    "duration" to Triple("Dauer", "Duration", "Длительность"),
    "readAloud" to Triple("Vorlesen", "Read aloud", "Прочитать вслух"),
    "openDay" to Triple("Zum Tag", "Open the day", "К дню"),
    "sessionDone" to Triple("Erledigt. Gut gemacht!", "Done. Well done!", "Готово. Отлично!"),
    "workoutDone" to Triple("Krafttraining geschafft", "Strength workout done", "Силовая тренировка выполнена"),
    "taiDone" to Triple("Tai-Chi-Folge geschafft", "Tai chi sequence done", "Комплекс тай-чи выполнен"),
    "timeUp" to Triple("Zeit ist um.", "Time is up.", "Время вышло."),
    // health, wellness and community
    "health" to Triple("Gesundheit", "Health", "Здоровье"),
    "connectHealth" to Triple("Mit Health Connect verbinden", "Connect Health Connect", "Подключить Health Connect"),
    "healthNotConnected" to Triple("Nicht verbunden.", "Not connected.", "Не подключено."),
    "healthConnected" to Triple("Verbunden: Schritte und Gewicht.", "Connected: steps and weight.", "Подключено: шаги и вес."),
    "healthPartlyConnected" to Triple("Teilweise verbunden", "Partly connected", "Подключено частично"),
    "healthRefused" to Triple("Zugriff abgelehnt.", "Access refused.", "Доступ отклонён."),
    "morningRoutine" to Triple("Morgenroutine", "Morning routine", "Утренняя зарядка"),
    "healthTip" to Triple("Stehen Sie jede Stunde kurz auf und trinken Sie ein Glas Wasser.", "Stand up briefly every hour and drink a glass of water.", "Каждый час ненадолго вставайте и выпивайте стакан воды."),
    "weightGuide1" to Triple("Wiegen Sie sich einmal pro Woche, morgens vor dem Frühstück.", "Weigh yourself once a week, in the morning before breakfast.", "Взвешивайтесь раз в неделю утром до завтрака."),
    "weightGuide2" to Triple("Ein halbes Kilo pro Woche ist ein gutes, haltbares Tempo.", "Half a kilo a week is a good pace that lasts.", "Полкилограмма в неделю — хороший устойчивый темп."),
    "weightGuide3" to Triple("Gemüse, Eiweiß und Bewegung in jeder Pause helfen mehr als strenge Diäten.", "Vegetables, protein and movement in every break help more than strict diets.", "Овощи, белок и движение в каждом перерыве полезнее строгих диет."),
    "fastingGuide1" to Triple("16:8 heißt: 16 Stunden ohne Essen, Essen in einem Fenster von 8 Stunden.", "16:8 means 16 hours without food and eating within an 8-hour window.", "16:8 — это 16 часов без еды и приём пищи в окне 8 часов."),
    "fastingGuide2" to Triple("Wasser, Tee und schwarzer Kaffee sind in der Fastenzeit erlaubt.", "Water, tea and black coffee are fine while fasting.", "Во время голодания можно воду, чай и чёрный кофе."),
    "fastingGuide3" to Triple("Nicht fasten bei Diabetes, in der Schwangerschaft oder vor langen Fahrten ohne ärztlichen Rat.", "Don't fast with diabetes, in pregnancy or before long drives without medical advice.", "Не голодайте при диабете, беременности или перед долгой поездкой без совета врача."),
    "community" to Triple("Community", "Community", "Сообщество"),
    "noCommunities" to Triple("Noch keine Communitys.", "No communities yet.", "Сообществ пока нет."),
    "communityName" to Triple("Name der Community", "Community name", "Название сообщества"),
    "communityDescription" to Triple("Beschreibung", "Description", "Описание"),
    "createCommunity" to Triple("Community anlegen", "Create community", "Создать сообщество"),
    // wellness titles
    "breathingTitle" to Triple("Atemübungen", "Breathing exercises", "Дыхательные упражнения"),
    "weightProfileTitle" to Triple("Gewicht", "Weight", "Вес"),
    "fastingTitle" to Triple("Fasten", "Fasting", "Голодание"),
    // labels for server values
    "enum_FAMILY" to Triple("Familie", "Family", "Семья"),
    "enum_FRIENDS" to Triple("Freunde", "Friends", "Друзья"),
    "enum_COMPANY" to Triple("Firma", "Company", "Компания"),
    "enum_CLASS" to Triple("Kurs", "Class", "Класс"),
    "enum_SPORTS_CLUB" to Triple("Sportverein", "Sports club", "Спортклуб"),
    "enum_CUSTOM" to Triple("Eigene", "Custom", "Другое"),
    "enum_OWNER" to Triple("Inhaber", "Owner", "Владелец"),
    "enum_ADMIN" to Triple("Admin", "Admin", "Админ"),
    "enum_MODERATOR" to Triple("Moderation", "Moderator", "Модератор"),
    "enum_COACH" to Triple("Trainer", "Coach", "Тренер"),
    "enum_MEMBER" to Triple("Mitglied", "Member", "Участник"),
    "enum_GUARDIAN" to Triple("Erziehungsberechtigt", "Guardian", "Опекун"),
    "enum_PRIVATE" to Triple("Privat", "Private", "Приватно"),
    "enum_SUMMARY" to Triple("Zusammenfassung", "Summary", "Сводка"),
    "enum_FULL" to Triple("Alles", "Everything", "Всё"),
    "enum_NOT_SPECIFIED" to Triple("Keine Angabe", "Not specified", "Не указано"),
    "enum_FEMALE" to Triple("Weiblich", "Female", "Женский"),
    "enum_MALE" to Triple("Männlich", "Male", "Мужской"),
)

/** German, English or Russian: "EN" and "RU" by exact match, German for any other code. */
fun <T> pick(lang: String, texts: Triple<T, T, T>): T = when (lang) {
    "EN" -> texts.second
    "RU" -> texts.third
    else -> texts.first
}

/** The text for [key] in [lang] (see [pick]). A missing key shows itself. */
fun tx(lang: String, key: String): String = texts[key]?.let { pick(lang, it) } ?: key

/** The label of a server value (workspace kind, role, sharing level, sex); an unknown value shows itself. */
fun enumLabel(lang: String, value: String): String = if ("enum_$value" in texts) tx(lang, "enum_$value") else value
