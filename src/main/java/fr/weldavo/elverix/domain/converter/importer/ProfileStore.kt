/*
 * Reads, parses and writes import profiles as JSON, using one shared Gson instance. Built-in
 * profiles come from an assets folder and custom ones from a folder under the app's private files.
 * Each loader parses every entry and wraps it in the matching ProfileSource. save serializes a
 * profile to a temp file in the cache folder and then renames it into the custom folder. The
 * target name comes from the profile's name and type extension unless a file is given.
 */
package fr.weldavo.elverix.domain.converter.importer

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import converters.ClassListAdapter
import converters.ConverterFormatAdapter
import fr.weldavo.elverix.domain.converter.ConverterFormat
import fr.weldavo.elverix.domain.converter.importer.profile.ItemsLocator
import fr.weldavo.elverix.domain.converter.importer.profile.ItemsLocatorAdapter
import fr.weldavo.elverix.domain.converter.importer.profile.Profile
import fr.weldavo.elverix.domain.converter.importer.profile.ValueLookup
import fr.weldavo.elverix.domain.converter.importer.profile.ValueLookupAdapter
import java.io.File

object ProfileStore {

    private const val FOLDER = "import-profiles"

    /**
     * Adapters cover the format type, both locator and lookup types, and lists of each profile
     * section class. Pretty printing and no HTML escaping keep saved files readable.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(ConverterFormat::class.java, ConverterFormatAdapter())
        .registerTypeAdapter(ItemsLocator::class.java, ItemsLocatorAdapter())
        .registerTypeAdapter(ValueLookup::class.java, ValueLookupAdapter())
        .registerTypeAdapter(TypeToken.getParameterized(List::class.java, Profile.Waypoints::class.java).type, ClassListAdapter(Profile.Waypoints::class.java))
        .registerTypeAdapter(TypeToken.getParameterized(List::class.java, Profile.Legs::class.java).type, ClassListAdapter(Profile.Legs::class.java))
        .registerTypeAdapter(TypeToken.getParameterized(List::class.java, Profile.Points::class.java).type, ClassListAdapter(Profile.Points::class.java))
        .setPrettyPrinting().disableHtmlEscaping().create()

    private val Context.customProfilesDir: File
        get() = File(filesDir, "$FOLDER/custom")

    /**
     * A profile named Trail whose type extension is ext maps to custom/Trail.ext. Profiles with
     * the same name and type share one file.
     */
    private fun Profile.file(context: Context): File =
        File(context.customProfilesDir, "$name.${type.extension}")

    /**
     * An asset that fails to parse makes the whole call throw. When the listing is null, the
     * result is empty.
     */
    fun loadBuiltIn(context: Context): List<ProfileSource.BuiltIn> =
        context.assets.list(FOLDER)?.map { name ->
            val content = context.assets.open("$FOLDER/$name").use { it.bufferedReader().readText() }
            ProfileSource.BuiltIn(parse(content))
        } ?: emptyList()

    /**
     * listFiles returns null while the folder is absent, as before the first save, so the result
     * is then empty.
     */
    fun loadCustom(context: Context): List<ProfileSource.Custom> =
        context.customProfilesDir.listFiles()?.map { file ->
            val content = file.inputStream().use { it.bufferedReader().readText() }
            ProfileSource.Custom(file, parse(content))
        } ?: emptyList()

    fun parse(content: String): Profile = gson.fromJson(content, Profile::class.java)

    fun serialize(profile: Profile): String = gson.toJson(profile)

    fun save(context: Context, profile: Profile, file: File? = null): ProfileSource.Custom {
        val target = file ?: profile.file(context)
        // The custom folder is created on the first save.
        target.parentFile?.mkdirs()
        // Written aside then renamed, so a list loaded meanwhile never reads a half-written file.
        val written = File.createTempFile("profile", null, context.cacheDir)
        written.bufferedWriter().use {
            it.write(serialize(profile))
            it.flush()
        }
        written.renameTo(target)
        return ProfileSource.Custom(target, profile)
    }
}
