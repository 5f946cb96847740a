/*
 * Answers time-zone offset questions from two tables. standardTransitions holds sorted instants in
 * epoch seconds, and standardOffsets holds the offset in force around them, so it needs one more
 * entry than there are transitions. The constructor turns each transition into a pair of local
 * date-times bracketing its gap or overlap and keeps them in localTransitions. Beyond the last
 * transition, lastRules generates yearly transitions through findTransitions, cached for years
 * below 2100. getOffsetInfo maps a local date-time to either a ZoneOffset or a Transition, which
 * getTransition, getValidOffsets and isValidOffset then interpret.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class StandardZoneRules extends BaseZoneRules implements Serializable {
    private static final long serialVersionUID = 3044319355680032515L;
    /**
     * Used here only by equals, hashCode and toString; offset lookups read standardTransitions and
     * standardOffsets.
     */
    public final long[] savingsTransitions;
    public final ZoneOffset[] wallOffsets;
    public final long[] standardTransitions;
    public final ZoneOffset[] standardOffsets;
    public final RuleEntry[] lastRules;
    /**
     * Year-keyed cache of the Transition arrays built by findTransitions.
     */
    public final ConcurrentHashMap cache;
    /**
     * Sorted local date-times, two per transition; entry 2k is the earlier end of transition k's
     * window and entry 2k+1 is the later end.
     */
    public final TimeRange[] localTransitions;

    public StandardZoneRules(long[] savingsTransitions, ZoneOffset[] wallOffsets, long[] standardTransitions, ZoneOffset[] standardOffsets, RuleEntry[] lastRules) {
        super(0);
        cache = new ConcurrentHashMap();
        this.savingsTransitions = savingsTransitions;
        this.wallOffsets = wallOffsets;
        this.standardTransitions = standardTransitions;
        this.standardOffsets = standardOffsets;
        this.lastRules = lastRules;

        List<TimeRange> trans = new ArrayList();
        // Requires standardOffsets to have at least standardTransitions.length + 1 entries,
        // because index i + 1 is read.
        for (int i = 0; i < standardTransitions.length; i++) {
            final ZoneOffset before = standardOffsets[i];
            final ZoneOffset after = standardOffsets[i + 1];
            final TimeRange localTransition = TimeRange.ofEpochSecond(standardTransitions[i], 0, before);
            // Gap example: going from +1h to +2h at local 02:00 adds 02:00, then 03:00. Overlap
            // example: going from +2h to +1h at local 03:00 adds 02:00, then 03:00. Each pair
            // therefore stays in ascending order.
            if (after.totalSeconds > before.totalSeconds) {  // gap
                trans.add(localTransition);
                trans.add(localTransition.plusSeconds(after.totalSeconds - before.totalSeconds));
            } else {  // overlap
                trans.add(localTransition.plusSeconds(after.totalSeconds - before.totalSeconds));
                trans.add(localTransition);
            }
        }
        localTransitions = trans.toArray(new TimeRange[trans.size()]);
    }

    /**
     * Serialization writes a SerialProxy in place of this object's fields.
     */
    private Object writeReplace() {
        return new SerialProxy((byte) 1, this);
    }

    @Override
    public final ZoneOffset getOffset(Bounds2 instant) {
        long epochSec = instant.epochSecond;
        if (lastRules.length > 0 && epochSec > standardTransitions[standardTransitions.length - 1]) {
            ZoneOffset zoneOffset = standardOffsets[standardOffsets.length - 1];
            // The year comes from the local date under the last standard offset; floorDiv keeps
            // negative seconds on the right day, so -1 s gives day -1, not 0.
            long epochDay = MathUtils.floorDiv(zoneOffset.totalSeconds + epochSec, 86400L);
            LocalDate localDate = LocalDate.ofEpochDay(epochDay);
            int year = localDate.year;
            Transition[] transitionArray = this.findTransitions(year);
            Transition transition = null;
            // Returns the offset before the first yearly transition that the instant precedes; an
            // instant past all of them gets the last transition's end offset.
            for (int index = 0; index < transitionArray.length; index += 1) {
                transition = transitionArray[index];
                ZoneOffset offsetBefore = transition.start;
                long epochSeconds = transition.range.toEpochSecond(offsetBefore);
                if (epochSec < epochSeconds) {
                    return offsetBefore;
                }
            }
            return transition.end;
        } else {
            // Maps the instant to the offset after the last transition at or before it. With
            // transitions [100, 200], 150 misses with -2, so index goes 0 then 1 and gives
            // standardOffsets[1]. 200 is found at 1 and gives standardOffsets[2]; 50 gives
            // standardOffsets[0].
            int index = Arrays.binarySearch(standardTransitions, epochSec);
            index = index < 0 ? -index - 2 : index;
            index = index + 1;
            return standardOffsets[index];
        }
    }

    @Override
    public final Transition getTransition(TimeRange localDateTime) {
        Object offsetInfo = getOffsetInfo(localDateTime);
        // A Transition means the local time lies in a gap or overlap; a plain offset is
        // unambiguous, and for that case this method returns null.
        if (offsetInfo instanceof Transition) {
            return (Transition) offsetInfo;
        }
        return null;
    }

    @Override
    public final List getValidOffsets(TimeRange dateTime) {
        Object offsetInfo = getOffsetInfo(dateTime);

        if (offsetInfo instanceof Transition) {
            Transition transition = (Transition) offsetInfo;
            // In a gap, where the end offset is later than the start, no offset is valid; in an
            // overlap, both the earlier and the later offset are valid.
            if (transition.end.totalSeconds > transition.start.totalSeconds) {
                return Collections.emptyList();
            }
            return Arrays.asList(transition.start, transition.end);
        }
        return Collections.singletonList((ZoneOffset) offsetInfo);
    }

    @Override
    public final boolean isValidOffset(TimeRange dateTime, ZoneOffset offset) {
        return getValidOffsets(dateTime).contains(offset);
    }

    /**
     * Builds one Transition per entry of lastRules for the given year, in the order of lastRules.
     */
    public final Transition[] findTransitions(int year) {
        Integer intYear = year;
        ConcurrentHashMap cache = this.cache;
        Transition[] ruleTransitions = (Transition[]) cache.get(intYear);
        if (ruleTransitions != null) {
            return ruleTransitions;
        }
        RuleEntry[] rules = this.lastRules;
        ruleTransitions = new Transition[rules.length];
        int size = ruleTransitions.length;
        for (int index = 0; index < size; index++) {
            RuleEntry rule = rules[index];
            LocalDate date;
            TimeRange dateTime;
            ZoneOffset offset = rule.offsetBefore;
            int adjust = offset.totalSeconds;
            TimeAdjuster adjuster = rule.adjuster;
            byte adjustDay = rule.dayOfMonth;
            Month month = rule.month;
            // A negative day counts back from the end of the month: -1 in a 31-day month gives day
            // 31 and -3 gives day 29. The adjuster is then applied with mode 1 here and with mode
            // 0 in the positive branch.
            if (adjustDay < 0) {
                final long y = year;
                final IsoChronology chrono = IsoChronology.INSTANCE;
                final boolean isLeapYear = IsoChronology.isLeapYear(y);
                final int lengthInDays = month.length(isLeapYear);
                final int day = (lengthInDays + 1) + adjustDay;
                LocalDate minDate = LocalDate.MIN;
                ChronoFields.YEAR.checkValidValue(y);
                ChronoFields.DAY_OF_MONTH.checkValidValue(day);
                date = LocalDate.of(year, month, day);
                if (adjuster != null) {
                    date = date.with(new RelativeDayAdjuster(1, adjuster));
                }
            } else {
                LocalDate minDate = LocalDate.MIN;
                ChronoFields.YEAR.checkValidValue(year);
                ChronoFields.DAY_OF_MONTH.checkValidValue(adjustDay);
                date = LocalDate.of(year, month, adjustDay);
                if (adjuster != null) {
                    date = date.with(new RelativeDayAdjuster(0, adjuster));
                }
            }
            // An end-of-day rule time moves the date forward one day.
            if (rule.timeEndOfDay) {
                date = date.plusDays(1L);
            }
            dateTime = TimeRange.of(date, rule.time);
            int definition = rule.timeDefinition;
            ZoneOffset standardOffset = rule.standardOffset;
            // Ordinal 0 adds offsetBefore minus ZoneOffset.UTC's seconds, and ordinal 2 adds
            // offsetBefore minus the rule's standard offset. Any other ordinal leaves the
            // date-time unchanged. For ordinal 2, an offsetBefore of +2h with a standard offset of
            // +1h adds 3600 seconds.
            switch (IntRange.ordinalOf(definition)) {
                case 0:
                    ZoneOffset zero = ZoneOffset.UTC;
                    dateTime = dateTime.plusSeconds(adjust - zero.totalSeconds);
                    break;
                case 2:
                    int diff = adjust - standardOffset.totalSeconds;
                    dateTime = dateTime.plusSeconds(diff);
                    break;
            }
            Transition transition = new Transition(dateTime, offset, rule.offsetAfter);
            ruleTransitions[index] = transition;
        }
        // Years from 2100 on are rebuilt on every call. If two threads build the same year,
        // putIfAbsent keeps the first stored array, while this caller returns its own array with
        // the same content.
        if (year < 2100) {
            cache.putIfAbsent(intYear, ruleTransitions);
        }
        return ruleTransitions;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Equal to another StandardZoneRules when all five arrays match element by element; the
        // cache and localTransitions are not compared.
        if (other instanceof StandardZoneRules) {
            StandardZoneRules rules = (StandardZoneRules) other;
            if (Arrays.equals(savingsTransitions, rules.savingsTransitions)) {
                if (Arrays.equals(wallOffsets, rules.wallOffsets)) {
                    if (Arrays.equals(standardTransitions, rules.standardTransitions)) {
                        if (Arrays.equals(standardOffsets, rules.standardOffsets)) {
                            if (Arrays.equals(lastRules, rules.lastRules)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } else if (other instanceof ZoneRulesHolder) {
            ZoneRulesHolder holder = (ZoneRulesHolder) other;
            if (this.isFixedOffset()) {
                ZoneOffset offset = this.getOffset(Bounds2.EPOCH);
                ZoneOffset holderOffset = holder.offset;
                if (offset.equals(holderOffset)) {
                    return true;
                }
            }
        }

        return false;
    }

    public final Object getOffsetInfo(TimeRange dateTime) {
        // index starts as the lastRules count; when that is positive, it is reused as a flag for
        // whether dateTime lies after the final local transition.
        int index = lastRules.length;
        if (index > 0) {
            TimeRange lastTransition = localTransitions[localTransitions.length - 1];
            if (lastTransition != null) {
                index = dateTime.compareWith(lastTransition) > 0 ? 1 : 0;
            } else {
                long epochDay = dateTime.date.toEpochDay();
                long lastEpochDay = lastTransition.date.toEpochDay();
                index = epochDay > lastEpochDay
                        || epochDay == lastEpochDay && dateTime.time.toNanoOfDay() > lastTransition.time.toNanoOfDay() ? 1 : 0;
            }
            if (index != 0) {
                // Before a gap the start offset is chosen, after its window the end offset, and
                // inside the window the Transition itself. For an overlap, a time before its
                // window gets the start offset, a time inside it the Transition, and a time after
                // it the end offset. The loop stops at the first Transition or start offset, so an
                // end offset moves on to the next transition.
                Transition[] transitions = findTransitions(dateTime.date.year);
                int len = transitions.length;
                Object candidate = null;
                for (int i = 0; i < len; i++) {
                    Transition lt = transitions[i];
                    candidate = lt;
                    final TimeRange winStart = lt.range;
                    if (lt.end.totalSeconds > lt.start.totalSeconds) {
                        // gap
                        if (dateTime.isBefore(winStart)) {
                            candidate = lt.start;
                        } else if (!dateTime.isBefore(winStart.plusSeconds(lt.end.totalSeconds - lt.start.totalSeconds))) {
                            candidate = lt.end;
                        }
                    } else if (dateTime.isBefore(winStart)) {
                        // overlap
                        if (dateTime.isBefore(winStart.plusSeconds(lt.end.totalSeconds - lt.start.totalSeconds))) {
                            candidate = lt.start;
                        }
                    } else {
                        candidate = lt.end;
                    }
                    if (candidate instanceof Transition || candidate.equals(lt.start)) {
                        break;
                    }
                }
                return candidate;
            }
        }
        // A result of -1 means dateTime precedes the first local transition, so the first offset
        // applies.
        int index1 = Arrays.binarySearch(localTransitions, dateTime);
        if (index1 == -1) {
            return standardOffsets[0];
        } else {
            // A miss maps to the last entry below dateTime; an exact hit on a pair whose two ends
            // are equal moves to the later end.
            index1 = index1 < 0 ? -index1 - 2 : (index1 < localTransitions.length - 1 && localTransitions[index1].equals(localTransitions[index1 + 1]) ? index1 + 1 : index1);
            // An even index means dateTime lies inside a transition window, so a Transition is
            // returned, dated at the earlier end for a gap and the later end for an overlap. An
            // odd index is past the window: index 3 gives standardOffsets[2].
            if ((index1 & 1) == 0) {
                final TimeRange before = localTransitions[index1];
                final TimeRange after = localTransitions[index1 + 1];
                final int idxBefore = index1 / 2;
                final int idxAfter = idxBefore + 1;
                final ZoneOffset offsetBefore = standardOffsets[idxBefore];
                final ZoneOffset offsetAfter = standardOffsets[idxAfter];
                if (offsetAfter.totalSeconds > offsetBefore.totalSeconds) {
                    return new Transition(before, offsetBefore, offsetAfter);
                } else {
                    return new Transition(after, offsetBefore, offsetAfter);
                }
            } else {
                return standardOffsets[index1 / 2 + 1];
            }
        }
    }

    public final boolean isFixedOffset() {
        // With no standard transitions, one offset holds for all time, which equals then reads
        // through getOffset(Bounds2.EPOCH).
        return this.standardTransitions.length == 0;
    }

    @Override
    public final int hashCode() {
        // XORs the hashes of the same five arrays that equals compares, keeping hashCode
        // consistent with equals between StandardZoneRules instances.
        int hashCode = Arrays.hashCode(this.savingsTransitions);
        int hashCode3 = Arrays.hashCode(this.wallOffsets);
        hashCode = hashCode ^ hashCode3;
        int hashCode4 = Arrays.hashCode(this.standardTransitions);
        hashCode = hashCode ^ hashCode4;
        int hashCode5 = Arrays.hashCode(this.standardOffsets);
        hashCode = hashCode ^ hashCode5;
        int hashCode6 = Arrays.hashCode(this.lastRules);
        hashCode = hashCode ^ hashCode6;
        return hashCode;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("StandardZoneRules[currentStandardOffset=");
        int length = this.wallOffsets.length;
        // Needs wallOffsets to be non-empty, because its last element is printed.
        ZoneOffset offset = this.wallOffsets[length - 1];
        builder.append(offset);
        String suffix = "]";
        builder.append(suffix);
        return builder.toString();
    }
}
