/*
 * Serves each user-facing text from one of two translations, picked at read time from lang. Every
 * text is a getter that calls t, so nothing is cached and a setLanguage call changes every value
 * read afterwards. A few texts are addressed by string key through get and the keyed map, which
 * holds (Indonesian, English) pairs. The rest are named properties grouped by screen.
 */
package com.brilezo.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The app's texts in Indonesian ("id", the default) and English (any other code). [lang] is
 * Compose state, so screens that read a text recompose when the language changes.
 */
object L {
    /**
     * Stays "id" until setLanguage runs, so anything read before then is Indonesian.
     */
    var lang by mutableStateOf("id")

    /** Takes the code SessionManager stores ("id" or "en"). */
    fun setLanguage(code: String) {
        // The code is stored as given, with no check. Any code but exactly "id", such as "fr" or
        // "ID", reads as English.
        lang = code
    }

    /**
     * For lang "en", t("Toko", "Store") returns "Store"; for "id" it returns "Toko".
     */
    private fun t(id: String, en: String) = if (lang == "id") id else en

    /**
     * Each entry maps a key to (Indonesian, English). get sends the pair through t, so keyed texts
     * follow the language like the properties do.
     */
    private val keyed = mapOf(
        "berhasil_masuk" to ("Berhasil masuk" to "Signed in successfully"),
        "unduh_sekarang" to ("UNDUH SEKARANG" to "DOWNLOAD NOW"),
        "nanti_saja" to ("NANTI SAJA" to "LATER"),
        "pembaruan_aplikasi" to ("PEMBARUAN APLIKASI" to "APP UPDATE"),
    )

    /** The text for [key]; an unknown key comes back as itself. */
    fun get(key: String): String = keyed[key]?.let { t(it.first, it.second) } ?: key

    // Screen headers
    val headerNews get() = t("Berita", "News")
    val headerNewsSub get() = t("Kabar terbaru seputar Valorant", "The latest on Valorant")
    val headerShop get() = t("Toko", "Store")
    /**
     * This subtitle asks the user to link a Riot account; it is a fixed text and makes no check of
     * the link state.
     */
    val headerShopSub get() = t("Hubungkan akun Riot untuk melihat toko", "Link your Riot account to see your store")
    val headerInventory get() = t("Inventori", "Inventory")
    val headerInventorySub get() = t("Koleksi skin senjata Anda", "Your weapon skin collection")
    val headerRank get() = t("Peringkat", "Leaderboard")
    val headerRankSub get() = t("Papan peringkat kompetitif", "Competitive leaderboard")
    val headerProfile get() = t("Profil", "Profile")
    val headerProfileSub get() = t("Akun, rank, dan dompet Anda", "Your account, rank and wallet")
    val settings get() = t("Pengaturan", "Settings")

    // Shop
    val subTabShop get() = t("Harian", "Daily")
    val subTabBundles get() = t("Bundel", "Bundles")
    /**
     * Both languages use the same words here, as do rad and kc. The getter still goes through t
     * and returns the same text either way.
     */
    val subTabNightMarket get() = t("Night Market", "Night Market")
    val subTabAccessories get() = t("Aksesori", "Accessories")
    val dailyShopTitle get() = t("Penawaran Harian", "Daily Offers")
    val dailyShopDesc get() = t("Pilihan skin berganti setiap hari", "The skin selection rotates daily")
    /**
     * Upper-case texts such as this one are written upper-case in both languages; t does not
     * change case.
     */
    val refreshesIn get() = t("DIPERBARUI DALAM", "REFRESHES IN")
    val emptyShopTitle get() = t("Toko Belum Tersedia", "Store Not Available")
    val emptyShopDesc get() = t(
        "Hubungkan akun Riot Games Anda di Pengaturan untuk melihat toko, inventori, dan rank Anda.",
        "Link your Riot Games account in Settings to see your store, inventory and rank.",
    )

    // Profile
    val verifiedInGame get() = t("TERVERIFIKASI DI GAME", "VERIFIED IN-GAME")
    val riotIdLinked get() = t("RIOT ID TERTAUT", "LINKED RIOT ID")
    val riotNotLinked get() = t("Akun Riot belum ditautkan", "Riot account not linked")
    val inGameWallet get() = t("DOMPET DALAM GAME", "IN-GAME WALLET")
    val vp get() = t("Poin Valorant", "Valorant Points")
    val rad get() = t("Radianite", "Radianite")
    val kc get() = t("Kingdom Credits", "Kingdom Credits")

    // Settings
    val sectionLanguage get() = t("BAHASA", "LANGUAGE")
    /**
     * Section captions are stored already upper-cased in each language.
     */
    val sectionGoogle get() = t("AKUN GOOGLE", "GOOGLE ACCOUNT")
    val sectionRiot get() = t("AKUN RIOT GAMES", "RIOT GAMES ACCOUNT")
    val sectionApp get() = t("VERSI APLIKASI", "APP VERSION")
    val sectionSession get() = t("SESI", "SESSION")
    val sectionDanger get() = t("ZONA BAHAYA", "DANGER ZONE")
    val googleLinked get() = t("Tertaut", "Linked")
    val googleUnlinked get() = t("Belum ditautkan ke Google", "Not linked to Google")
    /**
     * The status labels are the upper-case forms, while googleLinked and googleUnlinked above are
     * sentence-case.
     */
    val statusLinked get() = t("TERTAUT", "LINKED")
    val statusNotLinked get() = t("BELUM TERTAUT", "NOT LINKED")
    val statusActive get() = t("AKTIF", "ACTIVE")
    val riotAccountTitle get() = t("Akun Riot Games", "Riot Games Account")
    val riotReqNote get() = t("Diperlukan untuk toko, inventori, dan rank", "Needed for store, inventory and rank")
    val riotDisconnectBtn get() = t("Putuskan Akun Riot", "Disconnect Riot Account")
    val riotAutoTitle get() = t("Tautkan lewat login Riot", "Link through Riot sign-in")
    val riotAutoDesc get() = t(
        "Masuk ke akun Riot Games Anda di jendela login resmi. Akun langsung ditautkan, dan toko, inventori, serta rank disinkronkan otomatis.",
        "Sign in to your Riot Games account in the official sign-in window. The account is linked right away, and store, inventory and rank sync automatically.",
    )
    val logoutBtn get() = t("Keluar", "Log Out")
    val deleteAccountBtn get() = t("Hapus Akun", "Delete Account")

    /**
     * "Match" stays singular in Indonesian, while the English form is "Matches".
     */
    val headerMatches get() = t("Match", "Matches")
    val headerMatchesSub get() = t("Riwayat dan live match Anda", "Your match history and live match")
    val subTabHistory get() = t("Riwayat", "History")
    val subTabLive get() = t("Live Match", "Live Match")
    val emptyMatchesTitle get() = t("Riwayat Match Belum Tersedia", "Match History Not Available")
    val emptyMatchesDesc get() = t(
        "Hubungkan akun Riot Games Anda untuk melihat riwayat match dan memantau live match.",
        "Link your Riot Games account to see your match history and follow your live match.",
    )

    // Sign-in screens and the Riot re-auth modal
    val authLoginTitle get() = t("Selamat Datang Kembali", "Welcome Back")
    val authLoginSub get() = t("Masuk ke akun BrileZo Anda", "Sign in to your BrileZo account")
    val authRegisterTitle get() = t("Buat Akun", "Create Account")
    val authRegisterSub get() = t("Kami kirim kode OTP ke email Anda", "We will send an OTP code to your e-mail")
    val authForgotTitle get() = t("Lupa Password", "Forgot Password")
    val authForgotSub get() = t("Masukkan email atau username akun Anda", "Enter your account's e-mail or username")
    val authVerifyTitle get() = t("Verifikasi OTP", "Verify OTP")
    /**
     * The 6-digit wording matches the OTP field, which keeps at most six digits and enables Verify
     * only at exactly six.
     */
    val authVerifySub get() = t("Masukkan 6 digit kode dari email Anda", "Enter the 6-digit code from your e-mail")
    val authNewPasswordTitle get() = t("Password Baru", "New Password")
    val authNewPasswordSub get() = t("Buat password baru untuk akun Anda", "Choose a new password for your account")
    /**
     * Label of the FORGOT_PASSWORD field, which takes either an e-mail or a username.
     */
    val authIdentity get() = t("Email atau username", "E-mail or username")
    val authEmail get() = t("Email", "E-mail")
    val authUsername get() = t("Username", "Username")
    val authPassword get() = t("Password", "Password")
    val authNewPassword get() = t("Password baru", "New password")
    /**
     * The NEW_PASSWORD step compares this field with the new password before sending anything, and
     * shows authPasswordMismatch when they differ.
     */
    val authConfirmPassword get() = t("Ulangi password baru", "Repeat new password")
    val authOtpCode get() = t("Kode OTP", "OTP code")
    val authLoginBtn get() = t("Masuk", "Sign In")
    /**
     * Label of the FORGOT_PASSWORD send button.
     */
    val authSendOtpBtn get() = t("Kirim Kode OTP", "Send OTP Code")
    val authVerifyBtn get() = t("Verifikasi", "Verify")
    val authSavePasswordBtn get() = t("Simpan Password", "Save Password")
    val authResendBtn get() = t("Kirim ulang kode", "Send the code again")
    /**
     * AuthScreen follows this with the remaining seconds and "s", for example "Send again in 42s".
     */
    val authResendIn get() = t("Kirim ulang dalam", "Send again in")
    val authForgotLink get() = t("Lupa password?", "Forgot password?")
    val authToRegister get() = t("Belum punya akun? Daftar", "No account yet? Register")
    val authToLogin get() = t("Sudah punya akun? Masuk", "Have an account? Sign in")
    val authGoogleBtn get() = t("Masuk dengan Google", "Sign in with Google")
    /**
     * Also the title of the Riot sign-in dialog that the sign-in screen opens.
     */
    val authRiotBtn get() = t("Masuk dengan Riot Games", "Sign in with Riot Games")
    val authPasswordMismatch get() = t("Password tidak sama.", "The passwords do not match.")
    val authOr get() = t("atau", "or")
    val authBack get() = t("Kembali", "Back")
    /**
     * Serves as both the close button's text and the close icon's content description in the
     * dialogs.
     */
    val authClose get() = t("Tutup", "Close")
    /**
     * Title above the sign-in page in RiotAuthModal.
     */
    val riotReauthTitle get() = t("Masuk ulang ke Riot Games", "Sign in to Riot Games again")
    /**
     * Shown beside the spinner while linkRiot runs.
     */
    val riotLinking get() = t("Memperbarui sesi Riot Games...", "Renewing the Riot Games session...")
    /**
     * Retry clears the modal's error, which brings the sign-in page back.
     */
    val riotRetryBtn get() = t("Coba Lagi", "Try Again")
}
