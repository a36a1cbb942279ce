/*
 * Robolectric tests of PetStore: save, load and clear of the raw JSON string. They also check how
 * snapshot parses that string into a PetRules.State plus seen epoch, name and language.
 */
package com.welveno.tamapoke

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PetStoreTest {

    private val store = PetStore(RuntimeEnvironment.getApplication())

    @Test
    fun saveReplacesAndClearEmpties() {
        // An empty store loads as an empty string, not null.
        assertEquals("", store.load())
        store.save("""{"joy":1}""")
        store.save("""{"joy":2}""")
        assertEquals("""{"joy":2}""", store.load())
        store.clear()
        assertEquals("", store.load())
    }

    @Test
    fun snapshotFillsDefaultsAndMissingSpeciesIsAnEgg() {
        store.save("""{"lastSeenEpoch":42}""")
        // Missing fields default to 80/80/80/100, no poops and awake; with no speciesId the pet is
        // an egg of age 0, and the language defaults to en.
        assertEquals(PetStore.Snapshot(PetRules.State(80, 80, 80, 100, 0, false, true, ageMinutes = 0),
            42, null, "en"), store.snapshot())
    }

    @Test
    fun snapshotReadsFieldsAndExtras() {
        // Extras live under _a, where evo becomes evolveLevel.
        store.save("""{"speciesId":3,"fullness":10,"sleeping":true,"ceremony":2,"ageMinutes":90,
            "careMistakes":1,"evoDeclinedLv":4,"_a":{"evo":6,"name":"Mochi","lang":"ja"}}""")
        val snap = store.snapshot()!!
        assertEquals(PetRules.State(10, 80, 80, 100, 0, true, false, ceremony = 2, ageMinutes = 90,
            careMistakes = 1, evoDeclinedLv = 4, evolveLevel = 6), snap.state)
        assertEquals("Mochi" to "ja", snap.name to snap.lang)
        // A whitespace-only name reads as null.
        store.save("""{"_a":{"name":"  "}}""")
        assertNull(store.snapshot()!!.name)
    }

    @Test
    fun snapshotIsNullForNothingOrMalformed() {
        assertNull(store.snapshot())
        // Truncated JSON yields null, exactly like an empty store.
        store.save("{\"joy\":")
        assertNull(store.snapshot())
    }
}
