/*
 * Holds one push notification entry, filled by SetPushInfo for a weekly schedule or by
 * SetTimePushInfo for a dated one. It parses the time and weekday strings into parts that the
 * getters read.
 */
package com.norravex.sh;

import java.util.ArrayList;
import java.util.List;

public class PushInfoClass {
    public int ID;
    public int type;
    public String actName;
    public String content;

    private String weekTimes;
    public String dateTime;
    public int regressionTime;
    private String time;

    /**
     * Filled only by SetPushInfo and never cleared, so a second call on the same object appends
     * its days after those from the first call.
     */
    private List<Integer> weekTimeList = new ArrayList<>();
    private String Hour, Mintue;

    public void SetPushInfo(int _ID, String _actName, int _type, String _weekTimes, int _regreesionTime, String _time, String _content){

        ID = _ID;
        actName = _actName;
        type = _type;
        weekTimes = _weekTimes;
        time = _time;
        regressionTime = _regreesionTime;
        content = _content;

        HandleWeekString(weekTimes);
        HandleTimeString(time);

    }

    public void SetTimePushInfo(int _ID, String _actName, int _type, String _dateTime, int _regreesionTime, String _time, String _content){

        ID = _ID;
        actName = _actName;
        type = _type;
        dateTime = _dateTime;
        time = _time;
        regressionTime = _regreesionTime;
        content = _content;

        HandleTimeString(time);

    }

    private void HandleWeekString(String _weekTimes){
         try {
              // Parses ";"-separated numbers, so "1;3;5" adds 1, 3 and 5. A non-numeric part stops
              // parsing and keeps the numbers before it; a null string adds nothing.
              String[] times = _weekTimes.split(";");
              for (int i = 0; i < times.length; i++) {
                   weekTimeList.add(Integer.parseInt(times[i]));
              }
         }
         catch (Exception e){

         }
    }

    private void HandleTimeString(String _time) {
        try {
            String[] times = _time.split(":");
            // Both "08:30" and "08:30:00" give Hour "08" and Mintue "30", dropping the seconds.
            // Any other shape leaves the previous values, which are null before the first match.
            if (times.length == 3) {
                Hour = times[0];
                Mintue = times[1];
            }else if (times.length == 2) {
                Hour = times[0];
                Mintue = times[1];
            }
        }
        catch (Exception e){

        }
    }

    public String GetHour(){
         return Hour;
    }
    public String GetMintue(){
         return Mintue;
    }

    /**
     * Returns 0 when Hour is null or not a number, so a missing time cannot be told apart from
     * midnight.
     */
    public int GetHourInt(){
         int i = 0;
         try {
              i = Integer.parseInt(Hour);
         }catch (Exception e){

         }
         return i;
    }

    public int GetMintueInt(){
         int i = 0;
         try {
              i = Integer.parseInt(Mintue);
         }catch (Exception e){

         }
         return i;
    }

    /**
     * Returns the list itself, so changes made by the caller show up in this object.
     */
    public List<Integer> GetWeekTimeList(){
         return weekTimeList;
    }
}
