/*
 * Plain JVM tests of PetRules' offline arithmetic and alert choice, all starting from one awake,
 * hatched fixture aged 600 minutes. They pin offlineMinutes' floor, cap and freezes, and how
 * applyOffline drains, recharges, hatches and adds poops. They also cover which alerts a
 * before/after pair yields, in what order, and localEpoch's zone shift.
 */
package com.welveno.tamapoke

import com.welveno.tamapoke.PetRules.Alert
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

class PetRulesTest {

    /**
     * The positional fields are fullness, joy, energy, hygiene, poops, sleeping and egg.
     */
    private val pet = PetRules.State(80, 80, 80, 100, 0, false, false, ageMinutes = 600)

    @Test
    fun estimateCatchesUpTheTimeAway() {
        // One hour away is 60 offline minutes, so age 600 becomes 660 and the four stats fall to
        // the values shown.
        val now = PetRules.estimate(pet, 1_000, 1_000 + 3_600)
        assertEquals(pet.copy(fullness = 15, joy = 20, energy = 20, hygiene = 40, ageMinutes = 660), now)
    }

    @Test
    fun offlineMinutesNeedsTwoMinutesCapsAtFourteenDaysAndSkipsCeremonyPickOrNoClock() {
        // 119 seconds floors to 1 minute, under the two-minute minimum, while 150 seconds gives 2.
        assertEquals(0, PetRules.offlineMinutes(pet, 1_000, 1_119))
        assertEquals(2, PetRules.offlineMinutes(pet, 1_000, 1_150))
        // Thirty days is capped at 20,160 minutes, which is 14 × 1,440.
        assertEquals(20_160, PetRules.offlineMinutes(pet, 1_000, 1_000 + 30 * 86_400L))
        assertEquals(0, PetRules.offlineMinutes(pet.copy(ceremony = 1), 1_000, 9_000))
        assertEquals(0, PetRules.offlineMinutes(pet.copy(starterPick = true), 1_000, 9_000))
        // A clock that went backwards, or a zero now, counts as no time away.
        assertEquals(0, PetRules.offlineMinutes(pet, 9_000, 1_000))
        assertEquals(0, PetRules.offlineMinutes(pet, 1_000, 0))
    }

    @Test
    fun eggHatchesAtAgeThreeWithoutDrainingThatMinute() {
        val egg = pet.copy(egg = true, ageMinutes = 0)
        assertEquals(true, PetRules.applyOffline(egg, 2).egg)
        // Minute 3 hatches the egg and leaves every stat untouched; draining starts at minute 4,
        // taking fullness from 80 to 78.
        assertEquals(egg.copy(egg = false, ageMinutes = 3), PetRules.applyOffline(egg, 3))
        assertEquals(78, PetRules.applyOffline(egg, 4).fullness)
    }

    @Test
    fun sleepingPetRechargesAndHoldsAtSleepFloorsWithoutPoops() {
        val s = PetRules.applyOffline(pet.copy(energy = 0, sleeping = true), 600)
        // 600 minutes asleep refill energy to 100, while fullness, joy and hygiene stop at 30, 35
        // and 45 and no poops appear.
        assertEquals(pet.copy(fullness = 30, joy = 35, energy = 100, hygiene = 45, sleeping = true, ageMinutes = 1_200), s)
    }

    @Test
    fun awakePetDrainsToFifteenAndPoopsEveryFourHoursUpToThree() {
        val s = PetRules.applyOffline(pet, 600)
        // Awake, every stat holds at 15 and one poop is added per 240 minutes, so 600 minutes give
        // two.
        assertEquals(pet.copy(fullness = 15, joy = 15, energy = 15, hygiene = 15, poops = 2, ageMinutes = 1_200), s)
        assertEquals(3, PetRules.applyOffline(pet.copy(poops = 2), 1_000).poops)
        // The input state itself is left unchanged.
        assertEquals(80, pet.fullness)
    }

    @Test
    fun alertsOfAnAwakePetByNeed() {
        assertEquals(listOf(Alert.RUNAWAY, Alert.TIRED, Alert.HUNGRY, Alert.DIRTY),
            PetRules.alerts(pet, pet.copy(fullness = 0, energy = 20, hygiene = 29)))
        // Energy 21 and fullness 30 sit just outside their thresholds, yet one poop alone raises
        // DIRTY.
        assertEquals(listOf(Alert.DIRTY), PetRules.alerts(pet, pet.copy(energy = 21, fullness = 30, poops = 1)))
    }

    @Test
    fun sleepingPetOnlyReportsHungerAndDirt() {
        val asleep = pet.copy(sleeping = true, fullness = 0, energy = 0, hygiene = 29)
        // Sleep suppresses RUNAWAY and TIRED even at zero fullness and energy.
        assertEquals(listOf(Alert.HUNGRY, Alert.DIRTY), PetRules.alerts(pet, asleep))
    }

    @Test
    fun hatchedComesLastAndAloneDuringCeremonyOrPick() {
        val egg = pet.copy(egg = true)
        assertEquals(listOf(Alert.HUNGRY, Alert.HATCHED), PetRules.alerts(egg, pet.copy(fullness = 20)))
        // A ceremony or a starter pick hides every need alert, but HATCHED still comes through.
        assertEquals(listOf(Alert.HATCHED), PetRules.alerts(egg, pet.copy(fullness = 0, ceremony = 1)))
        assertEquals(listOf(Alert.HATCHED), PetRules.alerts(egg, pet.copy(fullness = 0, starterPick = true)))
    }

    @Test
    fun evolveNeedsLevelAboveCareMistakesAndDeclinedLevel() {
        val ready = pet.copy(ageMinutes = 240, evolveLevel = 5, joy = 40) // level 5
        assertEquals(listOf(Alert.EVOLVE), PetRules.alerts(pet, ready))
        assertEquals(listOf<Alert>(), PetRules.alerts(pet, ready.copy(careMistakes = 1)))
        // One care mistake blocks evolving at age 240, but by age 300 the level clears it again.
        assertEquals(listOf(Alert.EVOLVE), PetRules.alerts(pet, ready.copy(careMistakes = 1, ageMinutes = 300)))
        assertEquals(listOf<Alert>(), PetRules.alerts(pet, ready.copy(evoDeclinedLv = 5)))
        assertEquals(listOf<Alert>(), PetRules.alerts(pet, ready.copy(joy = 39)))
        assertEquals(listOf(Alert.HATCHED), PetRules.alerts(pet.copy(egg = true), ready))
        assertEquals(listOf<Alert>(), PetRules.alerts(pet, ready.copy(evolveLevel = 0)))
    }

    @Test
    fun localEpochAddsTheZoneOffset() {
        val tokyo = TimeZone.getTimeZone("Asia/Tokyo")
        // 1,000,000,000 ms is 1,000,000 seconds, plus Tokyo's 9 × 3,600 offset.
        assertEquals(1_000_000L + 9 * 3_600, PetRules.localEpoch(1_000_000_000L, tokyo))
    }
}
