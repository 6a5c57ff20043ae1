/*
 * Re-evaluates every award on each assignAwards call, using step counts read through StepsModel.
 * Three awards are checked inline in assignAwards, then fourteen per-award methods run in a fixed
 * order. Each check first looks in the user-award store for earlier grants. It grants through
 * saveAward and writes a progress percentage back into the award catalog through updateProgress.
 * Distances are step counts times the stride length, compared with thresholds such as 42195 for
 * 42.195 km.
 */
package com.ixlalor.stepscommon.achievements;

import android.content.Context;

import com.ixlalor.stepscommon.utils.AppLog;
import com.ixlalor.stepscommon.utils.AwardsNotifier;
import com.ixlalor.stepscommon.utils.CalorieCalculator;
import com.ixlalor.stepscommon.utils.JsonRecord;
import com.ixlalor.stepscommon.utils.StepsModel;
import com.ixlalor.stepscommon.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public final class AchievementsTracker {

  AwardsNotifier awardsNotifier;
  /**
   * Source of every step count used here: today, a given day, hours ago, lifetime total, and the
   * per-minute records in minuteStore.
   */
  StepsModel stepHistory;
  UserAwardModel userAwardStore;
  /**
   * Award definitions; updateProgress sets progress on the record returned by getAward and writes
   * it back through awardStore.
   */
  AwardModel awardCatalog;
  /**
   * Only its stride length is read, multiplied by step counts to give the distances compared with
   * the award thresholds.
   */
  CalorieCalculator distanceCalculator;

  public AchievementsTracker(Context context) {
    awardsNotifier = new AwardsNotifier(context);
    stepHistory = new StepsModel(context);
    userAwardStore = new UserAwardModel(context);
    awardCatalog = new AwardModel(context);
    distanceCalculator = new CalorieCalculator(context);
  }

  /**
   * Adds stepHistory.getStepsHoursAgo(currentHour - k) for each hour k of today from firstHour up
   * to, but not including, afterLastHour. For (9, 17, 15) the arguments are 6, 5, ... down to -1,
   * which is 8 calls, and they go negative (0 steps) for hours after currentHour.
   */
  private int getStepsForHours(int firstHour, int afterLastHour, int currentHour) {
    int steps = 0;
    int hour = firstHour;
    while (hour < afterLastHour) {
      steps += stepHistory.getStepsHoursAgo(currentHour - hour);
      hour++;
    }
    return steps;
  }

  /**
   * Grants an award: builds a record with the award id and the current UTC timestamp, then passes
   * it to the user-award store's assignId and to the notifier. The "awarded" timestamp set here is
   * what the today, yesterday and marathon-week checks later parse.
   */
  private void saveAward(String awardId) {
    JsonRecord userAward = new JsonRecord();
    userAward.putString("awardId", awardId);
    userAward.putString("awarded", TimeUtils.getUtcTimestamp());
    userAwardStore.assignId(userAward);
    awardsNotifier.notifyAward(userAward);
  }

  /**
   * Writes only when the value changes, reading a missing progress as -1, so writing -1 to a
   * record without progress does nothing. Callers pass -1 once the award is earned or while it
   * cannot be earned right now.
   */
  private void updateProgress(String awardId, int progress) {
    JsonRecord awardCopy = awardCatalog.getAward(awardId);
    int oldProgress = awardCopy.getInt("progress", -1);
    if (oldProgress != progress) {
      awardCopy.putInt("progress", progress);
      awardCatalog.awardStore.putObject(awardCopy);
    }
  }

  private void assignDoctorsOrders() {
    if (hasAwardToday("doctorsorders")) {
      // already earned today
      updateProgress("doctorsorders", -1);
    } else {
      int steps = stepHistory.getTodaySteps();
      if (steps >= 10000) {
        updateProgress("doctorsorders", -1);
        saveAward("doctorsorders");
      } else {
        // Share of 10000 steps in whole percent: 7500 steps gives 750000 / 10 / 1000 = 75.
        updateProgress("doctorsorders", steps * 100 / 10 / 1000);
      }
    }
  }

  /**
   * Date-free check, used for the awards granted at most once: first marathon, old faithful and
   * first 1000.
   */
  private boolean hasAward(String awardId) {
    for (JsonRecord userAward : userAwardStore.getAllUserAwards()) {
      if (userAward.getString("awardId", "").equals(awardId)) {
        return true;
      }
    }
    return false;
  }

  private void assignMarathonman() {
    if (hasAwardToday("marathonman")) {
      // already earned today
      updateProgress("marathonman", -1);
    } else {
      // Today's distance, e.g. 30000 steps at a stride of 0.7 gives 21000, so progress is 21000 *
      // 100 / 42195 = 49.77, stored as 49.
      double distance = stepHistory.getTodaySteps() *
          distanceCalculator.getStrideLength();
      double marathonProgress = distance * 100 / 42195;
      if (distance >= 42195) {
        // 42.195 km
        updateProgress("marathonman", -1);
        saveAward("marathonman");
      } else {
        updateProgress("marathonman", (int) marathonProgress);
      }
    }
  }

  /**
   * True as soon as a record for this award falls on today's date, compared through Calendar in
   * the default time zone. A matching record whose timestamp does not parse ends the search with
   * false, even if a later record would match.
   */
  private boolean hasAwardToday(String awardId) {
    for (JsonRecord userAward : userAwardStore.getAllUserAwards()) {
      if (!userAward.getString("awardId", "").equals(awardId)) {
        continue;
      }
      Date awardDate = TimeUtils.parseIsoDate(userAward.getString("awarded", ""));
      if (awardDate == null) {
        return false;
      }
      Calendar calendarAwarded = Calendar.getInstance();
      calendarAwarded.setTime(awardDate);
      Calendar calendarToday = Calendar.getInstance();
      if (TimeUtils.isSameDay(calendarAwarded, calendarToday)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Granted when not yet granted today and yesterday had between 21 and 999 steps. Otherwise,
   * while today is in that same range, progress shows how far below 1000 today is, e.g. 300 steps
   * gives (1000 - 300) * 100 / 1000 = 70. Every other case, including a fresh grant, falls through
   * to -1.
   */
  private void assignCouchPotato() {
    int yesterdaysSteps = stepHistory.getDaySteps(TimeUtils.addDays(-1));
    if (!hasAwardToday("couchpotato") && yesterdaysSteps < 1000 && yesterdaysSteps > 20) {
      saveAward("couchpotato");
    } else {
      int todaysSteps = stepHistory.getTodaySteps();
      if (todaysSteps > 20 && todaysSteps < 1000) {
        int couchProgress = (1000 - todaysSteps) * 100 / 1000;
        updateProgress("couchpotato", couchProgress);
        return;
      }
    }
    updateProgress("couchpotato", -1);
  }

  /**
   * Same scan as hasAwardToday, against the calendar day before now; only the weekend check uses
   * it, to see whether Saturday already earned the award.
   */
  private boolean hasAwardYesterday(String awardId) {
    for (JsonRecord userAward : userAwardStore.getAllUserAwards()) {
      if (!userAward.getString("awardId", "").equals(awardId)) {
        continue;
      }
      Date awardDate = TimeUtils.parseIsoDate(userAward.getString("awarded", ""));
      Calendar awardCalendar = Calendar.getInstance();
      awardCalendar.setTime(awardDate);
      Calendar yesterdayCalendar = Calendar.getInstance();
      yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1);
      if (TimeUtils.isSameDay(awardCalendar, yesterdayCalendar)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Weekdays from 9:00 on: sums the steps of hours 9 through 16 of today against 5000, e.g. 2000
   * steps gives 40. Progress is -1 before 9, on weekends, and from 17:00 once the window has
   * closed without a grant.
   */
  private void assignPaperboy() {
    int currentHour = TimeUtils.getCurrentHour();
    if (currentHour >= 9 && !TimeUtils.isWeekend()) {
      if (hasAwardToday("paperboy")) {
        updateProgress("paperboy", -1);
      } else {
        int dailySteps = getStepsForHours(9, 17, currentHour);
        int paperProgress = dailySteps * 100 / 5000;
        if (dailySteps >= 5000) {
          updateProgress("paperboy", -1);
          saveAward("paperboy");
        } else {
          if (currentHour >= 17) {
            updateProgress("paperboy", -1);
          } else {
            updateProgress("paperboy", paperProgress);
          }
        }
      }
    } else {
      updateProgress("paperboy", -1);
    }
  }

  /**
   * Adds the minute records keyed by the current minute and the 24 before it, granting as soon as
   * the running total reaches 3500. Missing minutes count as 0. Without a grant, progress is the
   * share of 3500, e.g. 1750 steps gives 50.
   */
  private void assignSpeedyGonzales() {
    if (hasAwardToday("speedygonzales")) {
      updateProgress("speedygonzales", -1);
    } else {
      int steps = 0;
      for (int i = 0; i < 25; i++) {
        String minuteKey = String.valueOf(TimeUtils.getNowMinutes() - i);
        JsonRecord minuteRecord = stepHistory.minuteStore.getMessage(minuteKey);
        steps += minuteRecord != null ? minuteRecord.getInt("steps", 0) : 0;
        if (steps >= 3500) {
          saveAward("speedygonzales");
          updateProgress("speedygonzales", -1);
          return;
        }
      }
      updateProgress("speedygonzales", steps * 100 / 3500);
    }
  }

  /**
   * On weekends only: on Saturday it measures Saturday's steps, on Sunday Saturday plus Sunday, as
   * a distance against 10000.
   */
  private void assignWeekendGetaway() {
    if (!TimeUtils.isWeekend() || hasAwardToday("weekendgetaway")) {
      updateProgress("weekendgetaway", -1);
    } else {
      int weekendSteps = 0;
      int todaysWeekday = TimeUtils.getTodaysWeekday();
      AppLog.traceToFile("AwardAssignment",
          "assignMarathonWeek. assignWeekendgetaway=" + todaysWeekday);
      if (todaysWeekday == Calendar.SATURDAY) {
        weekendSteps = stepHistory.getTodaySteps();
      } else if (todaysWeekday == Calendar.SUNDAY
          && !hasAwardYesterday("weekendgetaway")) {
        // Example: 6000 + 9000 steps at stride 0.7 gives 10500, enough to grant. If Saturday
        // already earned the award, weekendSteps stays 0 and progress shows 0.
        weekendSteps = stepHistory.getTodaySteps()
            + stepHistory.getDaySteps(TimeUtils.addDays(-1));
      }
      double distance = weekendSteps * distanceCalculator.getStrideLength();
      if (distance >= 10000) {
        updateProgress("weekendgetaway", -1);
        saveAward("weekendgetaway");
      } else if (todaysWeekday == Calendar.SATURDAY
          || todaysWeekday == Calendar.SUNDAY) {
        updateProgress("weekendgetaway", (int) (distance * 100 / 10000));
      } else {
        updateProgress("weekendgetaway", -1);
      }
    }
  }

  /**
   * Needs at least 100 steps in each of the 24 hour slots counted back from the current one. The
   * first slot below 100 returns without writing progress, so the stored value stays as it was.
   */
  private void assignZombieWalk() {
    if (hasAwardToday("zombiewalk")) {
      updateProgress("zombiewalk", -1);
    } else {
      for (int x = 0; x < 24; x++) {
        if (stepHistory.getStepsHoursAgo(x) < 100) {
          return;
        }
      }
      updateProgress("zombiewalk", -1);
      saveAward("zombiewalk");
    }
  }

  /**
   * Sums the steps of hours 0 to 4 of today as a distance against 5000. Progress is shown only
   * while the current hour is inside that window and is -1 after it.
   */
  private void assignSleepwalker() {
    if (hasAwardToday("sleepwalker")) {
      updateProgress("sleepwalker", -1);
    } else {
      int currentHour = TimeUtils.getCurrentHour();
      double distance = getStepsForHours(0, 5, currentHour)
          * distanceCalculator.getStrideLength();
      double sleepProgress = distance * 100 / 5000;
      if (distance >= 5000) {
        updateProgress("sleepwalker", -1);
        saveAward("sleepwalker");
      } else if (currentHour >= 0 && currentHour < 5) {
        updateProgress("sleepwalker", (int) sleepProgress);
      } else {
        updateProgress("sleepwalker", -1);
      }
    }
  }

  /**
   * From 20:00 on, sums hours 20 and 21 against 2500 steps, e.g. 1000 steps gives 40. Before 20,
   * and from 22 without a grant, progress is -1.
   */
  private void assignPrimeTime() {
    if (hasAwardToday("primetime")) {
      updateProgress("primetime", -1);
    } else {
      int currentHour = TimeUtils.getCurrentHour();
      if (currentHour < 20) {
        updateProgress("primetime", -1);
        return;
      }
      int dailySteps = getStepsForHours(20, 22, currentHour);
      int primetimeProgress = dailySteps * 100 / 2500;
      if (dailySteps >= 2500) {
        updateProgress("primetime", -1);
        saveAward("primetime");
      } else {
        if (currentHour >= 22) {
          updateProgress("primetime", -1);
        } else {
          updateProgress("primetime", primetimeProgress);
        }
      }
    }
  }

  /**
   * Same pattern as prime time, for hours 5 and 6 against 2000 steps. Before 5 the window has not
   * opened, and from 7 it has closed.
   */
  private void assignEarlyBird() {
    if (hasAwardToday("earlybird")) {
      updateProgress("earlybird", -1);
    } else {
      int currentHour = TimeUtils.getCurrentHour();
      if (currentHour < 5) {
        updateProgress("earlybird", -1);
        return;
      }
      int dailySteps = getStepsForHours(5, 7, currentHour);
      int earlybirdProgress = dailySteps * 100 / 2000;
      if (dailySteps >= 2000) {
        updateProgress("earlybird", -1);
        saveAward("earlybird");
      } else {
        if (currentHour >= 7) {
          updateProgress("earlybird", -1);
        } else {
          updateProgress("earlybird",earlybirdProgress);
        }
      }
    }
  }

  /**
   * Weekdays only, hours 11 and 12 against 1500 steps, e.g. 600 steps gives 40. The weekend test
   * here goes through isWeekendDay on today's index rather than isWeekend.
   */
  private void assignStrictlyBusiness() {
    if (hasAwardToday("strictlybusiness")) {
      updateProgress("strictlybusiness", -1);
    } else {
      int currentHour = TimeUtils.getCurrentHour();
      if (TimeUtils.isWeekendDay(TimeUtils.getTodayIndex()) || currentHour < 11) {
        updateProgress("strictlybusiness", -1);
        return;
      }
      int dailySteps = getStepsForHours(11, 13, currentHour);
      int businessProgress = dailySteps * 100 / 1500;
      if (dailySteps >= 1500) {
        updateProgress("strictlybusiness", -1);
        saveAward("strictlybusiness");
      } else if (currentHour >= 11 && currentHour < 13) {
        updateProgress("strictlybusiness", businessProgress);
      } else {
        updateProgress("strictlybusiness", -1);
      }
    }
  }

  /**
   * Uses lifetime steps, so progress is the share of 1000 (250 steps gives 25) until the one-time
   * grant.
   */
  private void assignFirst1000() {
    if (hasAward("first1000")) {
      updateProgress("first1000", -1);
    } else {
      int steps = stepHistory.getTotalSteps();
      if (steps >= 1000) {
        updateProgress("first1000", -1);
        saveAward("first1000");
      } else {
        updateProgress("first1000", steps * 100 / 1000);
      }
    }
  }

  /**
   * First decides whether the award already falls in the current Monday-to-Sunday week, then sums
   * Monday through today as a distance against 42195.
   */
  private void assignMarathonWeek() {
    boolean hasAwardThisWeek = false;
    for (JsonRecord award : userAwardStore.getAllUserAwards()) {
      if (!award.getString("awardId", "").equals("marathonweek")) {
        continue;
      }
      Date awardDate = TimeUtils.parseIsoDate(award.getString("awarded", ""));
      Calendar awardCalendar = Calendar.getInstance();
      awardCalendar.setTime(awardDate);
      Calendar today = Calendar.getInstance();
      // Future-dated records are logged and ignored, so they cannot block this week.
      if (awardCalendar.after(today)) {
        AppLog.logError("AwardAssignment", "award was assigned in the future");
        continue;
      }
      // Day-of-year and week numbers are compared only within one year, so records from other
      // years are skipped.
      if (awardCalendar.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
        continue;
      }
      // awarded today, or in the same week and not on a Sunday -> already got
      // award this week
      if (today.get(Calendar.DAY_OF_YEAR) == awardCalendar.get(Calendar.DAY_OF_YEAR)) {
        hasAwardThisWeek = true;
        break;
      }
      // Calendar's week number may start on Sunday depending on locale, so an award made on a
      // Sunday is not matched by week number. On a Sunday, an award fewer than 7 days back counts
      // instead, e.g. day 100 against today at day 106.
      if (awardCalendar.get(Calendar.WEEK_OF_YEAR) == today.get(Calendar.WEEK_OF_YEAR)
          && awardCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
        hasAwardThisWeek = true;
        break;
      }
      // today is Sunday and the award is less than 7 days old
      if (today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
          && today.get(Calendar.DAY_OF_YEAR) - awardCalendar.get(Calendar.DAY_OF_YEAR) < 7) {
        hasAwardThisWeek = true;
        break;
      }
    }
    if (hasAwardThisWeek) {
      updateProgress("marathonweek", -1);
    } else {
      int todaysWeekday = TimeUtils.getTodaysWeekday();
      AppLog.traceToFile("AwardAssignment",
          "assignMarathonWeek. todaysWeekday=" + todaysWeekday);
      int indexOfWeekStart;
      if (todaysWeekday == Calendar.SUNDAY) {
        indexOfWeekStart = -6;
      } else {
        // Calendar.MONDAY is 2, so on Wednesday (4) the start is -2 and the loop sums days -2, -1
        // and 0. Sunday is the last day of the week, with a start of -6.
        indexOfWeekStart = Calendar.MONDAY - todaysWeekday;
      }
      int weeklySteps = 0;
      // add this week's steps up to and including today
      for (int i = indexOfWeekStart; i <= 0; i++) {
        weeklySteps += stepHistory.getDaySteps(TimeUtils.addDays(i));
      }
      AppLog.traceToFile("AwardAssignment", "assignMarathonWeek. steps="
          + weeklySteps);
      double distance = weeklySteps * distanceCalculator.getStrideLength();
      AppLog.traceToFile("AwardAssignment", "assignMarathonWeek. distance="
          + distance);
      // E.g. 50000 steps at stride 0.7 gives 35000, so progress is 35000 * 100 / 42195 = 82.
      double weeklyProgress = distance * 100 / 42195;
      if (distance >= 42195) {
        // 42.195 km
        updateProgress("marathonweek", -1);
        saveAward("marathonweek");
      } else {
        updateProgress("marathonweek", (int) weeklyProgress);
      }
    }
  }

  /**
   * Needs each day from Monday on to have strictly more steps than the day before. Only on Sunday
   * can the award be granted, when today beats Saturday. Monday has nothing to compare with and
   * sets progress to -1.
   */
  private void assignBetterThanYesterday() {
    int todaysWeekday = TimeUtils.getTodaysWeekday();
    if (todaysWeekday == Calendar.MONDAY) {
      updateProgress("betterthanyesterday", -1);
      return;
    }
    int indexOfWeekStart;
    boolean allDaysIncreasedThisWeek = true;
    if (todaysWeekday == Calendar.SUNDAY) {
      // award already earned today
      if (hasAwardToday("betterthanyesterday")) {
        updateProgress("betterthanyesterday", -1);
        return;
      }
      // first day of comparison
      indexOfWeekStart = -6;
    } else {
      indexOfWeekStart = Calendar.MONDAY - todaysWeekday;
    }
    int currentDaysSteps = stepHistory
        .getDaySteps(TimeUtils.addDays(indexOfWeekStart));
    // Walks from Tuesday's offset up to yesterday; on exit currentDaysSteps holds yesterday's
    // count, which Sunday compares with today. On Tuesday the loop does not run.
    for (int i = indexOfWeekStart + 1; i < 0; i++) {
      int previousDaysSteps = currentDaysSteps;
      currentDaysSteps = stepHistory.getDaySteps(TimeUtils.addDays(i));
      if (currentDaysSteps <= previousDaysSteps) {
        allDaysIncreasedThisWeek = false;
        break;
      }
    }
    if (allDaysIncreasedThisWeek) {
      int todaysSteps = stepHistory.getTodaySteps();
      if (todaysWeekday == Calendar.SUNDAY) {
        if (todaysSteps > currentDaysSteps) {
          saveAward("betterthanyesterday");
          updateProgress("betterthanyesterday", 100);
        } else {
          // A week that rose every day through Saturday but is not yet beaten today shows a fixed
          // 85.
          updateProgress("betterthanyesterday", 85);
        }
      } else {
        // Days since Monday out of 7, e.g. Thursday gives 3 / 7 * 100 = 42; the float cast keeps 3
        // / 7 from becoming 0.
        double betterThanYesterdayProgress = (float) Math
            .abs(indexOfWeekStart) / 7 * 100;
        updateProgress("betterthanyesterday",
            (int) betterThanYesterdayProgress);
      }
    } else {
      updateProgress("betterthanyesterday", -1);
    }
  }

  /**
   * Public entry point; each call re-evaluates seventeen awards from the current step data, three
   * inline here and the rest through the calls below.
   */
  public final void assignAwards() {
    boolean hasFirstMarathon = hasAward("firstmarathon");
    if (hasFirstMarathon) {
      // earned earlier
      updateProgress("firstmarathon", -1);
    } else {
      double totalDistance = stepHistory.getTotalSteps()
          * distanceCalculator.getStrideLength();
      double marathonProgress = totalDistance * 100 / 42195.0;
      // Unlike the other distance checks this one uses a strict >, so exactly 42195 does not grant
      // and shows progress 100.
      if (totalDistance > 42195) {
        // 42.195 km
        updateProgress("firstmarathon", -1);
        saveAward("firstmarathon");
      } else {
        updateProgress("firstmarathon", (int) marathonProgress);
      }
    }
    if (!hasAwardToday("moonwalker")) {
      int currentHour = TimeUtils.getCurrentHour();
      // Going back as many hours as the current hour lands on today's 0:00 slot; e.g. 400 steps
      // there gives progress 40, shown only during hour 0.
      int midnightHourSteps = stepHistory.getStepsHoursAgo(currentHour);
      int progress = (int) ((double) 100 * midnightHourSteps / 1000);
      if (midnightHourSteps >= 1000) {
        updateProgress("moonwalker", -1);
        saveAward("moonwalker");
      } else if (currentHour == 0) {
        updateProgress("moonwalker", progress);
      } else {
        updateProgress("moonwalker", -1);
      }
    } else {
      updateProgress("moonwalker", -1);
    }
    if (hasAward("oldfaithful")) {
      updateProgress("oldfaithful", -1);
    } else {
      Date today = new Date();
      int daysInStreak;
      if (stepHistory.getDaySteps(today) != 0) {
        daysInStreak = 1;
      } else {
        daysInStreak = 0;
      }
      // progress is only shown while yesterday had steps
      boolean yesterdayOk = true;
      boolean lastDaysOk;
      if (stepHistory.getDaySteps(TimeUtils.addDays(-1)) != 0) {
        daysInStreak++;
        lastDaysOk = true;
      } else {
        yesterdayOk = false;
        lastDaysOk = false;
      }
      // Covers 2 to 29 days back, 28 days; lastDaysOk stops the count at the first day without
      // steps, so 30 needs steps today and on each of the 29 days before. E.g. today, yesterday
      // and 10 more days give 12, shown as 40.
      for (int i = -2; i > -30; i--) {
        if (stepHistory.getDaySteps(TimeUtils.addDays(i)) != 0) {
          if (lastDaysOk) {
            daysInStreak++;
          }
        } else {
          lastDaysOk = false;
        }
      }
      double faithfulPercentage = (double) 100 * daysInStreak / 30;
      if (daysInStreak == 30) {
        updateProgress("oldfaithful", -1);
        saveAward("oldfaithful");
      } else if (yesterdayOk) {
        updateProgress("oldfaithful", (int) faithfulPercentage);
      }
    }
    assignDoctorsOrders();
    assignMarathonman();
    assignCouchPotato();
    assignPaperboy();
    assignSpeedyGonzales();
    assignWeekendGetaway();
    assignZombieWalk();
    assignSleepwalker();
    assignPrimeTime();
    assignEarlyBird();
    assignStrictlyBusiness();
    assignFirst1000();
    assignMarathonWeek();
    assignBetterThanYesterday();
  }
}
