package com.college.ScoreBoardUtils;

import com.JalriZo.LogUtils;
import com.college.Objects.CollegeGame;
import com.college.Objects.CollegeHeadline;
import com.college.Objects.CollegeSchedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CollegeDataManager {

    private static final String CLASS_LOG_TAG = "DataManager";

    /**
     * Week numbers at or above these values are treated as the postseason. getFootballWeekNumber
     * and getBasketballWeekNumber clamp to them.
     */
    public static final int FOOTBALL_POSTSEASON_START = 16;
    public static final int BASKETBALL_POSTSEASON_START = 19;

    // Possible Game Phases
    public final static int PHASE_ERROR = -1;
    public final static int PHASE_PREGAME = 0;
    public final static int PHASE_QUARTER_1 = 1;
    public final static int PHASE_QUARTER_2 = 2;
    public final static int PHASE_QUARTER_3 = 3;
    public final static int PHASE_QUARTER_4 = 4;
    /**
     * Phases are only ever compared for equality in this class, never by range, so the gaps
     * between values carry no meaning here.
     */
    public final static int PHASE_HALFTIME = 10;
    public final static int PHASE_OVERTIME_1 = 11;
    public final static int PHASE_OVERTIME_2 = 12;
    public final static int PHASE_OVERTIME_3 = 13;
    public final static int PHASE_OVERTIME_4 = 14;
    public final static int PHASE_OVERTIME_5 = 15;
    public final static int PHASE_OVERTIME_6 = 16;
    public final static int PHASE_OVERTIME_7 = 17;
    public final static int PHASE_FINAL = 18;
    public final static int PHASE_FINAL_OVERTIME = 19;
    public final static int PHASE_DELAYED = 20;

    // Fixed season start dates; all week numbers are counted from these.
    private final static GregorianCalendar footballSeasonStart = new GregorianCalendar(2011,Calendar.AUGUST,30,1,1,1);
    /**
     * Both are built in the device default time zone at 01:01:01.
     */
    private final static GregorianCalendar basketballSeasonStart = new GregorianCalendar(2011,Calendar.NOVEMBER,7,1,1,1);

    /**
     * Given a game, returns the type of game phase the current state refers to.
     *
     * @param game The game to analyze.
     * @return The game phase.
     */
    public static int calculateGamePhaseType(CollegeGame game) {
        String status = "";
        String quarter = "";

        if (game != null) {
            status = game.status;
            quarter = game.scoreQuarter;
            // An empty or null quarter falls back to the segment number. If both are null and the
            // status is In-Progress, the comparisons below fail with a NullPointerException.
            if ((quarter == null) || (quarter.length() == 0)) {
                quarter = game.scoreSegmentNumber;
            }
        }

        // A null game leaves status empty, which matches nothing and gives PHASE_ERROR. A non-null
        // game must have a non-null status. All matches ignore case.
        if (status.equalsIgnoreCase("In-Progress")) {
            if (quarter.equalsIgnoreCase("1")) {
                return PHASE_QUARTER_1;
            } else if (quarter.equalsIgnoreCase("2")) {
                // A second period with an inactive clock counts as halftime. In that case
                // scoreActiveState must be non-null.
                if(game.scoreActiveState.equalsIgnoreCase("false"))
                    return PHASE_HALFTIME;
                else
                    return PHASE_QUARTER_2;
            } else if (quarter.equalsIgnoreCase("3")) {
                return PHASE_QUARTER_3;
            } else if (quarter.equalsIgnoreCase("4")) {
                return PHASE_QUARTER_4;
            } else if (quarter.equalsIgnoreCase("5")) {
                return PHASE_OVERTIME_1;
            } else if (quarter.equalsIgnoreCase("6")) {
                return PHASE_OVERTIME_2;
            } else if (quarter.equalsIgnoreCase("7")) {
                return PHASE_OVERTIME_3;
            } else if (quarter.equalsIgnoreCase("8")) {
                return PHASE_OVERTIME_4;
            } else if (quarter.equalsIgnoreCase("9")) {
                return PHASE_OVERTIME_5;
            } else if (quarter.equalsIgnoreCase("10")) {
                return PHASE_OVERTIME_6;
            } else if (quarter.equalsIgnoreCase("11")) {
                return PHASE_OVERTIME_7;
            } else if (quarter.equalsIgnoreCase("halftime")) {
                return PHASE_HALFTIME;
            } else if (quarter.equalsIgnoreCase("ot")) {
                return PHASE_OVERTIME_1;
            }
        } else if (status.equalsIgnoreCase("Pre-Game")) {
            return PHASE_PREGAME;
        }  else if (status.equalsIgnoreCase("Final")) {
            return PHASE_FINAL;
        }  else if (status.equalsIgnoreCase("final overtime")) {
            return PHASE_FINAL_OVERTIME;
        }  else if (status.equalsIgnoreCase("delayed")) {
            return PHASE_DELAYED;
        }

        // Reached for unknown statuses and for In-Progress games whose quarter text is not
        // recognised.
        return PHASE_ERROR;
    }

    /**
     * Given a schedule, determines which phase the scheduled game is in.
     *
     * @param schedule The schedule to analyze.
     * @return A defined value for which phase this schedule refers to.
     */
    public static int calculateSchedulePhaseType(CollegeSchedule schedule) {
        String status = "";

        if (schedule != null) {
            status = schedule.status;
        }

        // Any in-progress schedule collapses to PHASE_QUARTER_1. "delayed" is not recognised here
        // and gives PHASE_ERROR, unlike in calculateGamePhaseType.
        if (status.equalsIgnoreCase("In-Progress")) {
            return PHASE_QUARTER_1;
        } else if (status.equalsIgnoreCase("Pre-Game")) {
            return PHASE_PREGAME;
        } else if (status.equalsIgnoreCase("Final")) {
            return PHASE_FINAL;
        } else if (status.equalsIgnoreCase("final overtime")) {
            return PHASE_FINAL_OVERTIME;
        } else
            return PHASE_ERROR;

    }

    /**
     * Returns true if the schedule is final, with or without overtime.
     *
     * @param schedule The schedule to analyze.
     * @return Returns true if the schedule status is some type of finish.
     */
    public static boolean isScheduleFinal(CollegeSchedule schedule) {
        int type = calculateSchedulePhaseType(schedule);
        return type == PHASE_FINAL || type == PHASE_FINAL_OVERTIME;
    }

    /**
     * Sets the weeks for a given groups of games.
     *
     * @param scheduleList The list of schedules to add weeks to.
     * @param sportId The ID of the sport the schedules denote, either college football or college basketball.
     */
    public static void setScheduleWeeks(ArrayList<CollegeSchedule> scheduleList, int sportId) {
        // A failure on one schedule is logged and skipped, and that schedule's week is left as it
        // was.
        for (CollegeSchedule schedule : scheduleList) {
            try {
                GregorianCalendar startingDate;
                // Any sportId other than 1 counts from the basketball start.
                if (sportId == 1) {
                    startingDate = footballSeasonStart;
                } else {
                    startingDate = basketballSeasonStart;
                }

                GregorianCalendar scheduleDate = new GregorianCalendar(Integer.parseInt(schedule.dateYear),Integer.parseInt(schedule.dateMonth)-1,Integer.parseInt(schedule.dateDay));
                // Integer division truncates, so the week is full weeks since the season start
                // plus one. The start is 01:01:01, so a date exactly 7 days later lands 1h1m1s
                // short of a full week and still counts as week 1. Dates less than a week before
                // the start also give 0 + 1 = 1, because long division truncates toward zero. The
                // divisor, 604,800,000, still fits in an int.
                long weekNumber = (scheduleDate.getTimeInMillis() - startingDate.getTimeInMillis()) / (24 * 60 * 60 * 1000 * 7);
                weekNumber = weekNumber + 1;
                schedule.week = String.valueOf(weekNumber);
            } catch (Exception exception) {
                LogUtils.warning(CLASS_LOG_TAG, "Error setting the schedule weeks", exception);
            }
        }
    }


    /**
     * Creates a start and end date query string to retrieve the scores given a week and sport.
     *
     * @param week The week to retrieve the scores.
     * @param sportId The ID of the sport.
     * @return A query string to find the scores for the given week.
     */
    public static String getScoresWeekString(int week, int sportId) {

        // Each week spans 7 days; the postseason week spans 45 days.
        int weekLength = 7;

        // startDay is fixed before the postseason check below, so the postseason window still
        // starts on a 7-day boundary. For football week 16 that is day 105, running to day 150
        // with the 45-day length.
        int startDay = (week - 1) * weekLength;

        if (startDay < 0) {
            startDay = 0;
        }

        // The postseason length applies only to sport 1 or 2 at their exact postseason week. Any
        // other sportId gets 7-day weeks from the basketball start.
        if (( (sportId == 1) && (week == FOOTBALL_POSTSEASON_START) ) || ( (sportId == 2) && (week == BASKETBALL_POSTSEASON_START) ) ) {
            weekLength = 45;
        }

        LogUtils.debug(CLASS_LOG_TAG, "Week String w: " + week + " s: " + sportId + " sp: " + weekLength);

        try {
           // '%' is not a pattern letter, so "%20" is copied as-is and the query string gets an
           // encoded space. "kk" is hour 1-24, so midnight prints as 24. No time zone is set here,
           // so the device default zone is used.
           SimpleDateFormat queryDateFormat = new SimpleDateFormat("yyyy-MM-dd%20kk:mm:ss");

           GregorianCalendar startingDate;

           if (sportId == 1) {
              // The shared static calendar must be cloned because add() changes it in place.
              // Without the clone every call would move the season start for all later callers.
              startingDate = (GregorianCalendar)footballSeasonStart.clone();
           }
           else {
              startingDate = (GregorianCalendar)basketballSeasonStart.clone();
           }

           // Example: week 3 starts 14 days after the season start and ends 7 days after that.
           startingDate.add(Calendar.DAY_OF_YEAR, startDay);
           String beforeString = queryDateFormat.format(startingDate.getTime());

           startingDate.add(Calendar.DAY_OF_YEAR, weekLength);
           String afterString = queryDateFormat.format(startingDate.getTime());

           return "&afterDate=" + beforeString + "&beforeDate=" + afterString;
        }
        catch( Exception exception ) {
           LogUtils.warning(CLASS_LOG_TAG, "Error getting the week query string", exception);
           return null;
        }
    }

    /**
     * Creates a start and end date query string to retrieve todays scores.
     *
     * @return A query string to find todays scores.
     */
    public static String getTodayString() {

        try {
           SimpleDateFormat queryDateFormat = new SimpleDateFormat("yyyy-MM-dd%20kk:mm:ss");

           GregorianCalendar todaysDate = new GregorianCalendar();
           // Only the hour is set, so the minutes and seconds stay at the current time. The window
           // runs from 04:mm:ss today to the same time tomorrow.
           todaysDate.set(Calendar.HOUR_OF_DAY, 4);

           String beforeString = queryDateFormat.format(todaysDate.getTime());
           todaysDate.add(Calendar.DAY_OF_YEAR, 1);
           String afterString = queryDateFormat.format(todaysDate.getTime());

           return "&afterDate=" + beforeString + "&beforeDate=" + afterString;
        }
        catch( Exception exception ) {
           LogUtils.warning(CLASS_LOG_TAG, "Error getting today's query string", exception);
           return null;
        }
    }

    /**
     * Given the sport ID, returns the current week number of that sport's season.
     *
     * @param sportId The Id of the sport.
     * @return The current week number of the given sport's season. 0 if the sports ID does not have a defined season.
     */
    public static int getWeekNumber(int sportId) {
        if (sportId == 1) {
            return getFootballWeekNumber();
        } else if (sportId == 2) {
            return getBasketballWeekNumber();
        } else {
            // A sport without a defined season reports week 0.
            return 0;
        }
    }

    /**
     * Returns the current week number of the college football season.
     *
     * @return The current week number of the college football season.
     */
    private static int getFootballWeekNumber() {
        GregorianCalendar nowDate = new GregorianCalendar();

        double thenTime = footballSeasonStart.getTimeInMillis();
        double nowTime = nowDate.getTimeInMillis();

        // Ceiling rounding. Three days after the start gives ceil(0.43) = 1, and 7.5 days gives 2.
        // At exactly 7 days this gives 1, while setScheduleWeeks gives 2 for the same instant. The
        // int product 604,800,000 is converted to double before the divide.
        int new_week = (int)Math.ceil((nowTime - thenTime) / (7 * 24 * 60 * 60 * 1000));

        if (new_week < 1) {
            new_week = 1;
        }

        // The clamp keeps the result in 1..16, so after the regular season the current week stays
        // at the postseason week.
        if (new_week > FOOTBALL_POSTSEASON_START) {
            new_week = FOOTBALL_POSTSEASON_START;
        }

        return new_week;
    }

    /**
     * Returns the current week number of the college basketball season.
     *
     * @return The current week number of the college basketball season.
     */
    private static int getBasketballWeekNumber() {
        GregorianCalendar nowDate = new GregorianCalendar();

        double thenTime = basketballSeasonStart.getTimeInMillis();
        double nowTime = nowDate.getTimeInMillis();

        // Same ceiling rounding as football, clamped to 1..19 below.
        int new_week = (int)Math.ceil((nowTime - thenTime) / (7 * 24 * 60 * 60 * 1000));

        if (new_week < 1) {
            new_week = 1;
        }

        if (new_week > BASKETBALL_POSTSEASON_START) {
            new_week = BASKETBALL_POSTSEASON_START;
        }

        return new_week;
    }

    /**
     * Given a week and sportID, return a user viewable string of those values.
     *
     * @param weekNumber The weeknumber in the season.
     * @param aSportId The ID of the sport.
     * @return A viewable string.
     */
    public static String getWeekName(int weekNumber, int aSportId) {
        if (aSportId == 1) {
            String toReturn;

            if (weekNumber < FOOTBALL_POSTSEASON_START) {
                toReturn = "Week " + weekNumber;
            } else {
               toReturn = "Bowl Games";
            }

            return toReturn;

        } else if (aSportId == 2) {
            String toReturn;

            if (weekNumber < BASKETBALL_POSTSEASON_START) {
                toReturn = "Week " + weekNumber;
            } else {
                toReturn = "Post Season";
            }

            return toReturn;
        }

        // Any other sport gets a generic label, whatever the week number.
        return "Schedule";
    }

    /**
     * Returns true if the game is final, with or without overtime.
     *
     * @param game The game to analyze.
     * @return True if the game is final, with or without overtime.
     */
    public static boolean isGameFinal(CollegeGame game) {
        int type = calculateGamePhaseType(game);
        return type == PHASE_FINAL || type == PHASE_FINAL_OVERTIME;
    }

    /**
     * Returns false if the state of the game phase equates to some type of not started, hasnt happened, or has finished.
     *
     * @param game The game to analyze.
     * @return False if the state of the game phase equates to some type of not started, hasnt happened, or has finished.
     */
    public static boolean isGameInProgress(CollegeGame game) {
        int type = calculateGamePhaseType(game);
        // Halftime counts as in progress. Pregame, delayed, final and error phases do not.
        if ((type == PHASE_QUARTER_1)
            || (type == PHASE_QUARTER_2)
            || (type == PHASE_QUARTER_3)
            || (type == PHASE_QUARTER_4)
            || (type == PHASE_HALFTIME)
            || (type == PHASE_OVERTIME_1)
            || (type == PHASE_OVERTIME_2)
            || (type == PHASE_OVERTIME_3)
            || (type == PHASE_OVERTIME_4)
            || (type == PHASE_OVERTIME_5)
            || (type == PHASE_OVERTIME_6)
            || (type == PHASE_OVERTIME_7)) {
           return true;
        }
        return false;
    }

    /**
     * Returns false if the state of the game phase equates to some type of not started, hasnt happened,
     * has finished, or is halftime.
     *
     * @param game The game to analyze.
     * @return False if the state of the game phase equates to some type of not started, hasnt happened, has finished, or halftime.
     */
    public static boolean isGameInProgressNoHalftime(CollegeGame game) {
        int type = calculateGamePhaseType(game);
        // Same set as isGameInProgress but without halftime.
        if ((type == PHASE_QUARTER_1)
           || (type == PHASE_QUARTER_2)
           || (type == PHASE_QUARTER_3)
           || (type == PHASE_QUARTER_4)
           || (type == PHASE_OVERTIME_1)
           || (type == PHASE_OVERTIME_2)
           || (type == PHASE_OVERTIME_3)
           || (type == PHASE_OVERTIME_4)
           || (type == PHASE_OVERTIME_5)
           || (type == PHASE_OVERTIME_6)
           || (type == PHASE_OVERTIME_7)) {
           return true;
        }
        return false;
    }

    /**
     * Returns true if the home team has possession.
     *
     * @param game The game to analyze.
     * @return True if the home team has possession.
     */
    public static boolean isHomeTeamPossesion(CollegeGame game) {
        try {
            // Null or non-numeric ids, or a null game, are caught and give false.
            int homeTeamId = Integer.parseInt(game.homeTeamId);
            int possesionId = Integer.parseInt(game.scorePossesionTeamId);
            return (homeTeamId == possesionId);
        }
        catch(Exception exception) {
        }
        return false;
    }

    /**
     * Returns true if the visiting team has possession.
     *
     * @param game The game to analyze.
     * @return True if the visiting team has possession.
     */
    public static boolean isVisitingTeamPossesion(CollegeGame game) {
        try {
            int visitingTeamId = Integer.parseInt(game.visitingTeamId);
            int possesionId = Integer.parseInt(game.scorePossesionTeamId);
            return (visitingTeamId == possesionId);
        }
        catch(Exception exception) {
        }
        return false;
    }

    /**
     * Returns true if the game started within the last 4 hours.
     *
     * @param game The game to analyze.
     * @return True if the game started within the last 4 hours.
     */
    public static boolean isFinalGameWithinTimeRange(CollegeGame game) {
       if (game != null) {
          try {
             // TODO: Set is as a global in an actual application
             long timeWindow = (4L * 60L * 60L * 1000L);

             long startTime = getGameDate(game).getTime();
             Date dateNow = new Date();

             long currentTime = dateNow.getTime();
             long timeDifference = currentTime - startTime;
             // Only the start time is checked against the 4-hour window; the game status is not
             // consulted. A future start or an unparseable time gives false.
             if ((timeDifference > 0) && (timeDifference < timeWindow)) {
                return true;
             }
          } catch (Exception exception) {
             exception.printStackTrace();
          }
       }
       return false;
    }

    /**
     * Given a game object, return the Date representing its start time.
     *
     * @param game The game to analyze.
     * @return The Date representing the game's start time.
     * @throws java.text.ParseException
     */
    public static Date getGameDate(CollegeGame game) throws ParseException {

       SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
       // Game times are read as New York local time. A null game parses "" and throws
       // ParseException.
       inputDateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));

       String dateString = "";

       if (game != null) {
          dateString = game.gameDateTime;
       }

       return inputDateFormat.parse(dateString);
    }

    public static ArrayList<CollegeGame> sortGameList(ArrayList<CollegeGame> gameList, String favoriteTeamId) {

       if (gameList != null) {
          for (CollegeGame game : gameList) {
             if (game != null) {
                String homeId = game.homeTeamCollegeId;
                String visitingId = game.visitingTeamCollegeId;
                // Both college ids must be non-null. A null favoriteTeamId matches nothing, so the
                // list is returned unchanged.
                if ((homeId.equals(favoriteTeamId)) || (visitingId.equals(favoriteTeamId))) {
                    // The list is changed during a for-each loop. The break right after is what
                    // keeps the iterator from being advanced after the change. Only the first
                    // matching game is moved to the front. The same list is returned, not a copy.
                    gameList.remove(game);
                    gameList.add(0,game);
                    break;
                }
             }
          }
       }

       return gameList;
    }

    /**
     * Returns the headline with the given story id.
     *
     * @param headlineList The headlines to search.
     * @param storyId The story id to look for.
     * @return The matching headline, or null if none is found.
     */
    public static CollegeHeadline findHeadlineById(ArrayList<CollegeHeadline> headlineList, String storyId) {
        if ((headlineList == null) || (storyId == null)) {
            return null;
        }

        int size = headlineList.size();
        for (int i=0; i<size; ++i) {
            try {
                CollegeHeadline headline = headlineList.get(i);
                if (headline == null) {
                    // A null headline ends the search, and later entries are not checked.
                    break;
                }

                if (storyId.equals(headline.storyId)) {
                    return headline;
                }

            } catch (Exception exception) {
                LogUtils.warning(CLASS_LOG_TAG, "Error getting index of todays first schedule", exception);
                break;
            }
        }
        return null;
    }

    /**
     * Gets headline time text information.
     *
     * @param headline The headline to analyze.
     * @return The headline time text information.
     */
    public static String getHeadlineTime(CollegeHeadline headline) {

        // TODO: Turn time zone into a global to be set by the application
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The "EST" id is a fixed UTC-5 offset with no daylight saving.
        simpleFormat.setTimeZone(TimeZone.getTimeZone("EST"));

        String dateString = "";
        long nowTime = System.currentTimeMillis();


        try {
            // 'T' is replaced so that a timestamp like "2000-01-01T10:00:00" fits the
            // space-separated pattern. Any parse failure leaves the empty string as the result.
            long storyTime = simpleFormat.parse(headline.publishTime.replace('T',' ')).getTime();
            // Whole hours, floored. A publish time in the future clamps to 0 and shows as
            // "Breaking News".
            long timeDiff = Math.max((nowTime-storyTime)/(1000*60*60),0);

            if (timeDiff < 24) {
               if (timeDiff < 1) {
                  dateString = "Breaking News";
               } else if (timeDiff == 1) {
                  dateString = "1 hour ago";
               } else {
                  dateString = timeDiff + " hours ago";
               }
            } else {
               // Example: 50 hours is 2 days, and 400 hours is 16 days, which shows as 2 weeks.
               long timeDays = timeDiff/24;
               if (timeDays < 7) {
                  if (timeDays == 1) {
                     dateString = "1 day ago";
                  } else {
                     dateString = timeDays + " days ago";
                  }
               } else {
                  long timeWeeks = timeDays/7;
                  if (timeWeeks == 1) {
                     dateString = "1 week ago";
                  } else {
                     dateString = timeWeeks + " weeks ago";
                  }
               }
            }
        } catch (Exception exception) {
            LogUtils.warning(CLASS_LOG_TAG, "Error parsing the headline report time.", exception);
        }

        return dateString;
    }

    /**
     * Returns the index of todays first game.
     *
     * @param scheduleList The schedules to search.
     * @return The index of the first schedule dated today, or 0 if there is none.
     */
    public static int getIndexOfTodaysFirstSchedule(ArrayList<CollegeSchedule> scheduleList) {
        if (scheduleList == null) {
            return 0;
        }

        int size = scheduleList.size();

        Date todaysDate = new Date();
        Calendar todayCalendar = Calendar.getInstance();
        Calendar gameCalendar = Calendar.getInstance();

        todayCalendar.setTime(todaysDate);

        for (int i=0; i<size; ++i) {
            try {
                CollegeSchedule schedule = scheduleList.get(i);

                if (schedule == null) {
                    // A null entry ends the search, and entries after it are never checked. The
                    // same holds for a parse failure, which returns 0.
                    break;
                }

                Date gameDate = getScheduleDate(schedule);

                gameCalendar.setTime(gameDate);

                boolean sameYear = false;
                boolean sameDay = false;

                // The game time was parsed as New York time but is compared in the device's
                // default zone. Both year and day of year must match.
                if (todayCalendar.get(Calendar.YEAR) == gameCalendar.get(Calendar.YEAR)) {
                    sameYear = true;
                }

                if (todayCalendar.get(Calendar.DAY_OF_YEAR) == gameCalendar.get(Calendar.DAY_OF_YEAR)) {
                    sameDay = true;
                }

                if (sameYear && sameDay) {
                    return i;
                }

            } catch (Exception exception) {
                LogUtils.warning(CLASS_LOG_TAG, "Error getting index of todays first schedule", exception);
                break;
            }
        }
        // 0 is both "not found" and a match at index 0.
        return 0;
    }

    /**
     * Given a schedule object, return the Date representing its start time.
     *
     * @param schedule The schedule to analyze.
     * @return The Date representing the schedule's start time.
     * @throws java.text.ParseException
     */
    public static Date getScheduleDate(CollegeSchedule schedule) throws ParseException {

       SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
       inputDateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));

       String dateString = "";

       if (schedule != null) {
          // Month and day may be one digit. Parsing counts pattern letters only between adjacent
          // numeric fields, and the '-' separators make "2000-9-5" acceptable. The time must be
          // "kk:mm:ss".
          dateString = schedule.dateYear + "-" + schedule.dateMonth + "-" + schedule.dateDay;

          // A TBA game gets a placeholder time of 12:01:00 so the date can still be parsed and
          // sorted into a day.
          if (schedule.timeTBA) {
             dateString = dateString + " 12:01:00";
          } else {
             dateString = dateString + " " + schedule.time;
          }
       }

       return inputDateFormat.parse(dateString);
    }

    /**
     * Returns a date string given an input schedule and date string format.
     *
     * @param gameIn The schedule to format.
     * @param inDateFormat The output date format.
     * @return The formatted date, or an empty string.
     */
    public static String getScheduleDateString(CollegeSchedule gameIn, String inDateFormat) {
       if ((gameIn == null) || (inDateFormat == null) || (inDateFormat.length() == 0)) {
          return "";
       }
       String answer = "";
       try {
          SimpleDateFormat outputDateFormat = new SimpleDateFormat(inDateFormat);
          Date date = getScheduleDate(gameIn);
          answer = outputDateFormat.format(date);
       }
       catch(Exception exception) {
          LogUtils.warning(CLASS_LOG_TAG, "Error getting game date : ", exception);
       }
       return answer;
    }

    /**
     * Returns the index of the game with the given id.
     *
     * @param gameList The games to search.
     * @param gameId The game id to look for.
     * @return The index of the matching game, or 0 if none is found.
     */
    public static int getIndexOfGameWithId(ArrayList<CollegeGame> gameList, String gameId) {
        if ((gameList == null) || (gameId == null)) {
            return 0;
        }

        int size = gameList.size();

        for (int i=0; i<size; ++i) {

            try {
                CollegeGame game = gameList.get(i);

                if (game == null) {
                    // A null game ends the search. Not found returns 0, the same as a match at
                    // index 0.
                    break;
                }

                if (gameId.equals(game.gameId)) {
                    return i;
                }

            } catch (Exception exception) {
                LogUtils.warning(CLASS_LOG_TAG, "Error getting index of todays first schedule", exception);
                break;
            }
        }
        return 0;
    }

    /**
     * Returns a human readable string representing the phase state of a game.
     *
     * @param game The game to describe.
     * @param sportId The ID of the sport.
     * @return The phase text.
     */
    public static String getGamePhaseTextShort(CollegeGame game, int sportId) {

       if (game == null) {
          return "";
       }

       String text;
       int gamePhase = calculateGamePhaseType(game);
       String time = game.scoreTime;


       // Empty clock text becomes "0:00". One leading zero is dropped, so "05:32" shows as "5:32"
       // and "00:00" as "0:00". A null clock stays null and prints as "null" in the football text.
       if (time != null) {
          if (time.length() == 0) {
             time = "0:00";
          } else if (time.startsWith("0")) {
             time = time.substring(1);
          }
       }


       if (sportId == 1) {
          switch (gamePhase) {
             case PHASE_PREGAME:
                text = "Pre-Game";
                break;
             case PHASE_QUARTER_1:
                text = time + "  Q1";
                break;
             case PHASE_QUARTER_2:
                text = time + "  Q2";
                break;
             case PHASE_HALFTIME:
                text = "Halftime";
                break;
             case PHASE_QUARTER_3:
                text = time + "  Q3";
                break;
             case PHASE_QUARTER_4:
                text = time + "  Q4";
                break;
             case PHASE_OVERTIME_1:
                text = "OT";
                break;
             case PHASE_OVERTIME_2:
                text = "2nd OT";
                break;
             case PHASE_OVERTIME_3:
                text = "3rd OT";
                break;
             case PHASE_OVERTIME_4:
                text = "4th OT";
                break;
             case PHASE_OVERTIME_5:
                text = "5th OT";
                break;
             case PHASE_OVERTIME_6:
                text = "6th OT";
                break;
             case PHASE_OVERTIME_7:
                text = "7th OT";
                break;
             case PHASE_FINAL:
                text = "Final";
                break;
             case PHASE_FINAL_OVERTIME:
                text = "Final OT";
                break;
             case PHASE_DELAYED:
                text = "Delayed";
                break;
             default:
                text = "";
                break;
          }
       } else {
          switch (gamePhase) {
             case PHASE_PREGAME:
                text = "Pre-Game";
                break;
             case PHASE_QUARTER_1:
                // In basketball a first-period clock at zero is shown as Halftime. Here time must
                // be non-null.
                if (time.equals("00:00") || time.equals("0:00")) {
                   text = "Halftime";
                } else {
                   text = "1st  " + time;
                }
                break;
             case PHASE_QUARTER_2:
                text = "2nd  " + time;
                break;
             // Periods after the second are shown as overtime for basketball, which plays two
             // halves.
             case PHASE_QUARTER_3:
                text = "OT  " + time;
                break;
             case PHASE_QUARTER_4:
                text = "OT  " + time;
                break;
             case PHASE_HALFTIME:
                text = "Halftime";
                break;
             case PHASE_OVERTIME_1:
                text = "OT  " + time;
                break;
             case PHASE_OVERTIME_2:
                text = "OT  " + time;
                break;
             case PHASE_OVERTIME_3:
                text = "OT  " + time;
                break;
             case PHASE_OVERTIME_4:
                text = "OT  " + time;
                break;
             case PHASE_OVERTIME_5:
                text = "OT  " + time;
                break;
             case PHASE_OVERTIME_6:
                text = "OT  " + time;
                break;
             case PHASE_OVERTIME_7:
                text = "OT  " + time;
                break;
             case PHASE_FINAL:
                text = "Final";
                break;
             case PHASE_FINAL_OVERTIME:
                text = "Final OT";
                break;
             case PHASE_DELAYED:
                text = "Delayed";
                break;
             default:
                text = "";
                break;
          }
       }
       return text;
    }

    /**
     * Returns a human readable string representing the phase state of a game.
     *
     * @param game The game to describe.
     * @param sportId The ID of the sport.
     * @return The phase text.
     */
    public static String getGamePhaseTextSingleView(CollegeGame game, int sportId) {
       String text;
       int gamePhase = calculateGamePhaseType(game);
       if (sportId == 1) {
          switch (gamePhase) {
             case PHASE_PREGAME:
                text = "Pre-Game";
                break;
             case PHASE_QUARTER_1:
                text = "1st Quarter";
                break;
             case PHASE_QUARTER_2:
                text = "2nd Quarter";
                break;
             case PHASE_HALFTIME:
                text = "Halftime";
                break;
             case PHASE_QUARTER_3:
                text = "3rd Quarter";
                break;
             case PHASE_QUARTER_4:
                text = "4th Quarter";
                break;
             case PHASE_OVERTIME_1:
                text = "Overtime";
                break;
             case PHASE_OVERTIME_2:
                text = "2nd Overtime";
                break;
             case PHASE_OVERTIME_3:
                text = "3rd Overtime";
                break;
             case PHASE_OVERTIME_4:
                text = "4th Overtime";
                break;
             case PHASE_OVERTIME_5:
                text = "5th Overtime";
                break;
             case PHASE_OVERTIME_6:
                text = "6th Overtime";
                break;
             case PHASE_OVERTIME_7:
                text = "7th Overtime";
                break;
             case PHASE_FINAL:
                text = "Final";
                break;
             case PHASE_FINAL_OVERTIME:
                text = "Final OT";
                break;
             case PHASE_DELAYED:
                text = "Delayed";
                break;
             default:
                text = "";
                break;
          }
       } else {
          switch (gamePhase) {
             case PHASE_PREGAME:
                text = "Pre-Game";
                break;
             case PHASE_QUARTER_1:
                // Basketball uses halves, so quarter phases 1 and 2 are shown as halves and
                // anything later as overtime.
                text = "1st Half";
                break;
             case PHASE_QUARTER_2:
                text = "2nd Half";
                break;
             case PHASE_HALFTIME:
                text = "Halftime";
                break;
             case PHASE_QUARTER_3:
                text = "Overtime";
                break;
             case PHASE_QUARTER_4:
                text = "Overtime";
                break;
             case PHASE_OVERTIME_1:
                text = "Overtime";
                break;
             case PHASE_OVERTIME_2:
                text = "Overtime";
                break;
             case PHASE_OVERTIME_3:
                text = "Overtime";
                break;
             case PHASE_OVERTIME_4:
                text = "Overtime";
                break;
             case PHASE_OVERTIME_5:
                text = "Overtime";
                break;
             case PHASE_OVERTIME_6:
                text = "Overtime";
                break;
             case PHASE_OVERTIME_7:
                text = "Overtime";
                break;
             case PHASE_FINAL:
                text = "Final";
                break;
             case PHASE_FINAL_OVERTIME:
                text = "Final OT";
                break;
             case PHASE_DELAYED:
                text = "Delayed";
                break;
             default:
                text = "";
                break;
          }
       }
       return text;
    }

    /**
     * Returns the game a favorite team plays in.
     *
     * @param gameList The games to search.
     * @param aFavoriteTeamId The college id of the favorite team.
     * @return The first matching game, or null if none is found.
     */
    public static CollegeGame findPrimaryTeamGame(ArrayList<CollegeGame> gameList, String aFavoriteTeamId) {
        if ((gameList == null) || (gameList.size() <= 0) || (aFavoriteTeamId == null)) {
            return null;
        }

        for (CollegeGame game : gameList) {
            // Each game and both of its college ids must be non-null.
            boolean answerHome = game.homeTeamCollegeId.equals(aFavoriteTeamId);
            boolean answerAway = game.visitingTeamCollegeId.equals(aFavoriteTeamId);
            if (answerHome || answerAway) {
                return game;
            }
        }
        return null;
    }

    public static String getDownString(String down) {
        String newString = down;
        if (newString == null) {
            return "";
        }
        // Values other than "1" to "4" are returned unchanged, and null becomes "".
        if (newString.equals("1")) {
            newString = "1st";
        } else if (newString.equals("2")) {
            newString = "2nd";
        } else if (newString.equals("3")) {
            newString = "3rd";
        } else if (newString.equals("4")) {
            newString = "4th";
        }
        return newString;
    }

    /**
     * Returns a human readable string representing the phase state of a game.
     *
     * @param game The game to describe.
     * @param sportId The ID of the sport.
     * @return The phase text.
     */
    public static String getGamePhaseTextMedium(CollegeGame game, int sportId) {

       if (game == null) {
          return "";
       }

       String text;
       int gamePhase = calculateGamePhaseType(game);
       String time = game.scoreTime;

       if (time != null) {
          if (time.length() == 0) {
             time = "0:00";
          } else if (time.startsWith("0")) {
             time = time.substring(1);
          }
       }

       if (sportId == 1) {
          switch (gamePhase) {
             case PHASE_QUARTER_1:
                text = time + " left in Q1";
                break;
             case PHASE_QUARTER_2:
                text = time + " left in Q2";
                break;
             case PHASE_HALFTIME:
                text = "Halftime";
                break;
             case PHASE_QUARTER_3:
                text = time + " left in Q3";
                break;
             case PHASE_QUARTER_4:
                text = time + " left in Q4";
                break;
             case PHASE_OVERTIME_1:
                text = "Overtime";
                break;
             case PHASE_OVERTIME_2:
                text = "2nd Overtime";
                break;
             case PHASE_OVERTIME_3:
                text = "3rd Overtime";
                break;
             case PHASE_OVERTIME_4:
                text = "4th Overtime";
                break;
             case PHASE_OVERTIME_5:
                text = "5th Overtime";
                break;
             case PHASE_OVERTIME_6:
                text = "6th Overtime";
                break;
             case PHASE_OVERTIME_7:
                text = "7th Overtime";
                break;
             case PHASE_FINAL:
                text = "Final";
                break;
             case PHASE_FINAL_OVERTIME:
                text = "Final OT";
                break;
             case PHASE_DELAYED:
                text = "Delayed";
                break;
             default:
                // There is no pregame case, so pregame, error and unknown phases show the start
                // date and time instead.
                text = getGameDateString(game,getGameDateFormat(game));
                break;
          }
       } else {
          switch (gamePhase) {
             case PHASE_QUARTER_1:
                if (time.equals("00:00") || time.equals("0:00")) {
                   text = "Halftime";
                } else {
                   text = time + " in 1st";
                }
                break;
             case PHASE_QUARTER_2:
                text = time + " in 2nd";
                break;
             case PHASE_QUARTER_3:
                text = time + " in OT";
                break;
             case PHASE_QUARTER_4:
                text = time + " in OT";
                break;
             case PHASE_HALFTIME:
                text = "Halftime";
                break;
             case PHASE_OVERTIME_1:
                text = time + " in OT";
                break;
             case PHASE_OVERTIME_2:
                text = time + " in OT";
                break;
             case PHASE_OVERTIME_3:
                text = time + " in OT";
                break;
             case PHASE_OVERTIME_4:
                text = time + " in OT";
                break;
             case PHASE_OVERTIME_5:
                text = time + " in OT";
                break;
             case PHASE_OVERTIME_6:
                text = time + " in OT";
                break;
             case PHASE_OVERTIME_7:
                text = time + " in OT";
                break;
             case PHASE_FINAL:
                text = "Final";
                break;
             case PHASE_FINAL_OVERTIME:
                text = "Final OT";
                break;
             case PHASE_DELAYED:
                text = "Delayed";
                break;
             default:
                text = getGameDateString(game,getGameDateFormat(game));
                break;
          }
       }

       return text;
    }

    /**
     * Returns the format string for upcoming games.
     *
     * @param game The game to analyze.
     * @return The date format to use for the game.
     */
    private static String getGameDateFormat(CollegeGame game) {
       String answer = "EEE, h:mm a";
       try {
          long gameTime = getGameDate(game).getTime();
          long currentTime = System.currentTimeMillis();
          // Games more than 7 days ahead show month and day, and nearer games show the weekday. A
          // parse failure keeps the weekday format.
          if ((gameTime - currentTime) > (7L*24L*60L*60L*1000L)) {
             answer = "MMM d,  h:mm a";
          }
       }
       catch(Exception exception) {
          LogUtils.warning(CLASS_LOG_TAG, "Error in getGameDateFormat", exception);
       }
       return answer;
    }

    /**
     * Returns the current timer time of the game string.
     *
     * @param game The game to analyze.
     * @return The game clock text.
     */
    public static String getSingleGameTimeText(CollegeGame game) {
       if (game == null) {
          return "";
       }
       String timeString = game.scoreTime;
       // Same clock normalisation as the phase text: empty becomes "0:00", one leading zero is
       // dropped, and null stays null.
       if (timeString != null) {
          if (timeString.length() == 0) {
             timeString = "0:00";
          } else if (timeString.startsWith("0")) {
             timeString = timeString.substring(1);
          }
       }
       return timeString;
    }

    /**
     * Returns a date string given an input game and date string format.
     *
     * @param gameIn The game to format.
     * @param inDateFormat The output date format.
     * @return The formatted date, or an empty string.
     */
    public static String getGameDateString(CollegeGame gameIn, String inDateFormat) {
       if ((gameIn == null) || (inDateFormat == null) || (inDateFormat.length() == 0)) {
          return "";
       }
       String answer = "";
       try {
          // No time zone is set, so a time parsed as New York is shown in the device default zone.
          SimpleDateFormat outputDateFormat = new SimpleDateFormat(inDateFormat);
          Date date = getGameDate(gameIn);
          answer = outputDateFormat.format(date);
       }
       catch(Exception exception) {
          LogUtils.warning(CLASS_LOG_TAG, "Error getting game date : ", exception);
       }
       return answer;
    }

    /**
     * Return the index of the first live game.
     *
     * @param gameList The games to search.
     * @return The index of the first game in progress, or 0 if there is none.
     */
    public static int getIndexOfFirstLiveGame(ArrayList<CollegeGame> gameList) {
       if (gameList == null) {
          return 0;
       }
       int size = gameList.size();

       for (int i=0; i<size; ++i) {
          CollegeGame game = gameList.get(i);
          if (game == null) {
             // A null entry ends the scan. Halftime counts as live here, because this uses
             // isGameInProgress.
             break;
          } else if (isGameInProgress(game)) {
             return i;
          }
       }
       return 0;
    }
}
