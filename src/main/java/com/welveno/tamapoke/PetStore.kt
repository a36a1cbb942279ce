package com.welveno.tamapoke

import android.content.Context
import java.io.File
import java.io.IOException
import org.json.JSONObject

/**
 * PetStore — app-local persistence for the pet.
 *
 * Stores the serialized pet JSON in the app's private files dir. Writes go
 * through a temporary file that is then renamed over the real one.
 */
class PetStore(context: Context) {

    private val file = File(context.filesDir, "pet.json")

    /**
     * Returns an empty string when no file exists; `snapshot()` treats this as nothing stored.
     */
    @Synchronized
    fun load(): String = if (file.exists()) file.readText() else ""

    /** Persist [json] via a temporary file and a rename. */
    @Synchronized
    @Throws(IOException::class)
    fun save(json: String) {
        // The temp file sits in the same directory, so the rename stays on one filesystem.
        val tmp = File(file.parentFile, "pet.json.tmp")
        tmp.writeText(json)
        // When the rename fails while the target exists, the old file is deleted and the rename is
        // retried.
        if (!tmp.renameTo(file)) {
            file.delete()
            tmp.renameTo(file)
        }
    }

    @Synchronized
    fun clear() {
        file.delete()
    }

    /**
     * Reads the stored pet into a [Snapshot]; null when nothing is stored or
     * the JSON can't be parsed.
     */
    fun snapshot(): Snapshot? {
        // Only the read is synchronized; parsing runs outside the lock.
        val raw = load()
        if (raw.isBlank()) return null
        return try {
            val j = JSONObject(raw)
            val extra = j.optJSONObject("_a") // extra data: evolve level, name and language
            // Missing fields fall back to defaults: needs of 80, hygiene of 100. A missing
            // `speciesId` makes the pet an egg.
            Snapshot(
                state = PetRules.State(
                    j.optInt("fullness", 80), j.optInt("joy", 80),
                    j.optInt("energy", 80), j.optInt("hygiene", 100),
                    j.optInt("poops", 0), j.optBoolean("sleeping", false),
                    egg = j.optInt("speciesId", -1) < 0,
                    starterPick = j.optBoolean("starterPick", false),
                    ceremony = j.optInt("ceremony", PetRules.CER_NONE),
                    ageMinutes = j.optLong("ageMinutes", 0),
                    careMistakes = j.optInt("careMistakes", 0),
                    evoDeclinedLv = j.optInt("evoDeclinedLv", 0),
                    evolveLevel = extra?.optInt("evo", 0) ?: 0,
                ),
                seenEpoch = j.optLong("lastSeenEpoch", 0),
                name = extra?.optString("name", "")?.takeIf { it.isNotBlank() },
                lang = extra?.optString("lang", "en") ?: "en",
            )
        } catch (e: Exception) {
            // Malformed JSON is treated the same as nothing stored.
            null
        }
    }

    data class Snapshot(
        val state: PetRules.State,
        val seenEpoch: Long,
        /** The pet's name, or null when none is set. */
        val name: String?,
        val lang: String,
    )
}
