package fr.weldavo.elverix.domain.report

import android.os.Build
import java.util.Locale

/**
 * Device and locale defaults are read once, when the instance is built, so the report reflects the
 * phone as it was at that moment. Version fields default to fixed literals rather than being read
 * from the installed package. Report date and the database fields have no default and must always
 * be supplied by the caller.
 */
data class SystemInfo(
    /** Identifiant du paquet de l'application. */
    val applicationId: String = "fr.weldavo.elverix",

    /** Code de version de l'application. */
    val versionCode: Int = 3000037,

    /** Version de l'application visible par l'utilisateur. */
    val versionName: String = "3.8.2",

    /** Date de création du rapport. */
    val reportDate: Long,

    /** Langue par défaut sur le téléphone de l'utilisateur. */
    val locale: String = Locale.getDefault().toString(),

    /** Nom du device. */
    val deviceName: String = Build.DEVICE,

    /** Marque du device. */
    val deviceBrand: String = Build.BRAND,

    /** Modèle du device. */
    val deviceModel: String = Build.MODEL,

    /** Produit du device. */
    val deviceProduct: String = Build.PRODUCT,

    /** Version SDK Android. */
    val androidVersion: Int = Build.VERSION.SDK_INT,

    /** Version de la base de données. */
    val databaseVersion: Int,

    /** Vérification de l'intégrité de la base de données. */
    val databaseIntegrityOk: Boolean,

    /** Taille maximale de la base de données. */
    val databaseMaximumSize: Long,

    /** Settings de l'application. */
    val elverixSettings: ElverixSettings
)
