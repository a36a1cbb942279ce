package com.welveno.tamapoke

import java.util.TimeZone

/**
 * PetRules — pure rules for the offline catch-up of a pet's state and for
 * deriving care alerts from a before/after pair of states.
 *
 * Pure Kotlin, no Android dependencies.
 */
object PetRules {

    /** Offline catch-up cap. 20160 min = 14 days. */
    const val OFFLINE_CAP_MIN = 20160L
    /** Ceremony value meaning no ceremony is in progress. */
    const val CER_NONE = 0

    /** The persisted state that offline resolution and alerts read.
     *  Needs are on a 0~100 scale. */
    data class State(
        var fullness: Int,
        var joy: Int,
        var energy: Int,
        var hygiene: Int,
        var poops: Int,
        var sleeping: Boolean,
        var egg: Boolean,
        val starterPick: Boolean = false,
        val ceremony: Int = CER_NONE,
        var ageMinutes: Long,
        val careMistakes: Int = 0,
        val evoDeclinedLv: Int = 0,
        /** Level at which evolution becomes possible; 0 means none. */
        val evolveLevel: Int = 0,
    ) {
        /**
         * Poops are not counted, so a dirty pet can still pass the "every need at least 40"
         * evolution check.
         */
        fun lowest() = minOf(fullness, joy, energy, hygiene)
        /**
         * One level per hour of age, starting at 1 and capped at 999; for example, 125 minutes
         * gives level 3.
         */
        fun level() = minOf(999L, ageMinutes / 60 + 1).toInt()
    }

    /** Clamp a need to 0~100. */
    fun clamp100(v: Int) = v.coerceIn(0, 100)

    /**
     * Drop `d` need points from `v`, never below the floor `fl`.
     * A value already at or below the floor is left unchanged.
     */
    fun dropTo(v: Int, d: Int, fl: Int): Int =
        if (v <= fl) v else (v - d).coerceAtLeast(fl)

    /**
     * Whole minutes of real time that elapsed between the two epochs, capped
     * at [OFFLINE_CAP_MIN]. Returns 0 when less than 2 minutes passed, when a
     * ceremony or starter pick is in progress, or when `nowEpoch` is 0.
     */
    fun offlineMinutes(s: State, seenEpoch: Long, nowEpoch: Long): Long {
        // A zero `nowEpoch` means there is no current time, so no catch-up is applied.
        if (nowEpoch == 0L) return 0
        // Epochs are in seconds. A missing `seenEpoch` or a clock that went backwards gives 0
        // minutes. 150 seconds gives 2 minutes.
        val elapsedMin = if (seenEpoch > 0 && nowEpoch > seenEpoch)
            (nowEpoch - seenEpoch) / 60 else 0L
        // Gaps under 2 minutes count as no absence.
        return if (elapsedMin < 2 || s.ceremony != CER_NONE || s.starterPick) 0
        else minOf(elapsedMin, OFFLINE_CAP_MIN)
    }

    /**
     * Simulates `mins` minutes on a copy of `input`, one minute per step:
     * an egg hatches at age 3, a sleeping pet recharges energy while its
     * other needs drain slowly, an awake pet's needs drain every minute.
     * Poops are added every 4 hours if the pet ends awake and hatched.
     */
    fun applyOffline(input: State, mins: Long): State {
        // Every field is a primitive, so the copy leaves `input` untouched.
        val s = input.copy()
        for (minute in 0L until mins) {
            // Age advances every minute, including minutes spent as an egg.
            s.ageMinutes += 1
            if (s.egg) {
                // The hatching minute drains nothing; draining starts the following minute.
                if (s.ageMinutes >= 3) s.egg = false
                continue
            }
            if (s.sleeping) {
                // Energy rises 6 per minute, so a pet at 0 is full after 17 minutes.
                s.energy = clamp100(s.energy + 6)
                // fullness/joy drop every 2 minutes, hygiene every 3, each down to its floor.
                if (s.ageMinutes % 2 == 0L) { s.fullness = dropTo(s.fullness, 1, 30); s.joy = dropTo(s.joy, 1, 35) }
                // The sleep floors of 30, 35 and 45 keep every need above 0 while asleep.
                if (s.ageMinutes % 3 == 0L) s.hygiene = dropTo(s.hygiene, 1, 45)
            } else {
                // Awake: care needs drain every minute down to a floor of 15.
                s.fullness = dropTo(s.fullness, 2, 15)
                // Fullness drains 2 per minute, so it falls from 80 to its floor of 15 in 33
                // minutes.
                s.energy = dropTo(s.energy, 1, 15)
                s.hygiene = dropTo(s.hygiene, 1, 15)
                s.joy = dropTo(s.joy, 1, 15)
            }
        }
        // The count uses total minutes, including egg time; 600 minutes adds 2 poops.
        if (!s.egg && !s.sleeping) s.poops = minOf(3, s.poops + (mins / 240).toInt()) // one per 4h, capped at 3
        return s
    }

    /** State estimated at `nowEpoch` from the state last seen at `seenEpoch`. */
    fun estimate(s: State, seenEpoch: Long, nowEpoch: Long): State =
        applyOffline(s, offlineMinutes(s, seenEpoch, nowEpoch))

    /** Care alerts derived from comparing a previous state with the current one. */
    enum class Alert { RUNAWAY, TIRED, HUNGRY, DIRTY, EVOLVE, HATCHED }

    fun alerts(before: State, now: State): List<Alert> {
        val out = mutableListOf<Alert>()
        if (before.egg && !now.egg) out += Alert.HATCHED
        if (!now.egg && now.ceremony == CER_NONE && !now.starterPick) {
            // Offline drain never pushes a need above 0 down to 0, so a 0 here was already in the
            // stored state.
            // An awake pet with any need at 0 runs away.
            if (!now.sleeping &&
                (now.fullness == 0 || now.joy == 0 || now.energy == 0 || now.hygiene == 0)) out += Alert.RUNAWAY
            if (!now.sleeping && now.energy <= 20) out += Alert.TIRED
            // Hunger and dirtiness are reported even while the pet sleeps.
            if (now.fullness < 30) out += Alert.HUNGRY
            if (now.hygiene < 30 || now.poops > 0) out += Alert.DIRTY
            // Evolution: awake, not just hatched, every need at least 40, level
            // reached the threshold raised by care mistakes and above the last
            // declined level.
            if (!now.sleeping && !before.egg && now.lowest() >= 40 &&
                now.evolveLevel > 0 &&
                now.level() >= now.evolveLevel + now.careMistakes &&
                now.level() > now.evoDeclinedLv) out += Alert.EVOLVE
            // Move HATCHED to the end of the list.
            if (out.remove(Alert.HATCHED)) out += Alert.HATCHED
        }
        return out
    }

    /** Epoch seconds shifted by the offset of `tz` at `millis`. */
    fun localEpoch(millis: Long, tz: TimeZone = TimeZone.getDefault()): Long =
        (millis + tz.getOffset(millis)) / 1000
}
