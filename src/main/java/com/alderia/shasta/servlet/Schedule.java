/*
 * Background scheduler servlet. init fetches or creates the shared product bean and schedule
 * queue, then starts a thread that runs a pass about once a minute. Each pass first runs
 * actionSchedule, which turns every stored schedule into a concrete moment from its fields and the
 * current time. When that moment has come, it pushes work for the target RAID object onto the
 * queue, or for each eligible drive the object contains, and deletes one-time schedules. The pass
 * then runs eventNotification, which mails logged events to the users mapped to them, at most once
 * an hour per event.
 */
package com.alderia.shasta.servlet;

import com.alderia.mail.MailSender;
import com.alderia.raid.ArraySet;
import com.alderia.raid.Host;
import com.alderia.raid.HostSet;
import com.alderia.raid.LogicalDrive;
import com.alderia.raid.PMRaid;
import com.alderia.raid.PhysicalDrive;
import com.alderia.raid.PhysicalDriveSet;
import com.alderia.shasta.dba.EventLog;
import com.alderia.shasta.dba.ScheduleData;
import com.alderia.shasta.dba.UserData;
import com.alderia.shasta.dba.UserHostEventMap;
import com.alderia.shasta.dba.UserHostMap;
import com.alderia.shasta.dba.UtilityCfg;
import com.alderia.shasta.javabean.ProductBean;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

public class Schedule extends HttpServlet implements Runnable {
    /**
     * Pause between passes; the time a pass spends working adds to it, so passes start somewhat
     * more than a minute apart.
     */
    private final static long restTime = 60*1000; //60 seconds
    /**
     * Minimum gap between two mails for the same event, checked against the event's stored send
     * time in eventNotification.
     */
    private final static long reMailTime = 3600*1000; //1 hour
    /**
     * Start time of the last completed actionSchedule pass, first set at construction. Recurring
     * schedules fire only for moments after it, so ones whose moment fell before the servlet was
     * created do not run on the first pass.
     */
    private long lastRunTime = Calendar.getInstance().getTimeInMillis();
    private Thread thread = null;
    private ProductBean productBean = null;
    /**
     * Shared with other code through the servlet.ScheduleQueue context attribute; this class only
     * pushes onto it.
     */
    private ScheduleQueue schedQueue = null;

    public void init(ServletConfig config) {
        ServletContext application = config.getServletContext();

        //obtain product bean and schedule queue
        synchronized (application) {
            // Get-or-create under the context lock, so servlets starting together share one bean
            // and one queue rather than each storing its own.
            productBean = (ProductBean)
                                application.getAttribute("productBean");

            if (productBean == null) {
                productBean = new ProductBean();
                application.setAttribute("productBean", productBean);
            }

            schedQueue = (ScheduleQueue)
                                application.getAttribute(
                                "servlet.ScheduleQueue");

            if (schedQueue == null) {
                schedQueue = new ScheduleQueue();
                application.setAttribute("servlet.ScheduleQueue", schedQueue);
            }
        }//synchronized

        //run schedule thread
        thread = new Thread(this, "ScheduleThread");
        // The thread keeps running run() until destroy() interrupts it, while init returns at
        // once.
        thread.start();
    }//init

    public void destroy() {
        thread.interrupt();
    }//destroy

    /**
     * An exception from actionSchedule skips that pass's notifications and leaves lastRunTime
     * unchanged, so the next pass looks back over both intervals.
     */
    public void run() {
        while (true) {
            try {
                actionSchedule();
                eventNotification();
            } catch (Exception e) {
                System.out.println("ScheduleThread.run() e: " +
                                   e.toString());
            }

            //rest
            try {
                // An interrupt during sleep ends the thread. One that arrives while a pass is
                // working leaves the interrupt status set, so this sleep throws at once unless the
                // called code cleared it.
                Thread.sleep(restTime);
            } catch (InterruptedException e) {
                return; //destroy() interrupts the thread to stop it
            }
        }//while
    }//run

    /**
     * A negative field means every value: minute, hour, day and month fall back to the current
     * ones, and a negative week matches any day. Week is compared with Calendar.DAY_OF_WEEK
     * numbering, and month is used in Calendar's 0-based form because both are taken as they are.
     */
    public void actionSchedule() throws Exception {
        Calendar nowCld = Calendar.getInstance();
        int nowMinute = nowCld.get(Calendar.MINUTE);
        int nowHour = nowCld.get(Calendar.HOUR_OF_DAY);
        int nowWeek = nowCld.get(Calendar.DAY_OF_WEEK);
        int nowDay = nowCld.get(Calendar.DATE);
        int nowMonth = nowCld.get(Calendar.MONTH);
        long nowMsTime = nowCld.getTimeInMillis();
        List allSche = ScheduleData.findAll();
        for (int i = 0; i < allSche.size(); i++) {
            ScheduleData sche = (ScheduleData) allSche.get(i);
            int runType = sche.getRunType();
            int minute = sche.getMinute();
            int hour = sche.getHour();
            int week = sche.getWeek();
            int day = sche.getDay();
            int month = sche.getMonth();
            int year = sche.getYear();
            // Schedules with runType -1 are kept but never run here.
            if (runType != -1) {
                if (minute < 0) minute = nowMinute;
                if (hour < 0) hour = nowHour;
                if (day < 0) day = nowDay;
                if (month < 0) month = nowMonth;
                if ((week < 0) || (week == nowWeek)) {
                    //calculate scheduled time
                    Calendar cld = Calendar.getInstance();
                    cld.set(Calendar.MINUTE, minute);
                    cld.set(Calendar.HOUR_OF_DAY, hour);
                    cld.set(Calendar.DATE, day);
                    cld.set(Calendar.MONTH, month);
                    if (year >= 0) cld.set(Calendar.YEAR, year); //-1: this year
                    // Seconds and milliseconds are zeroed, so a schedule names a whole minute.
                    cld.set(Calendar.SECOND, 0);
                    cld.set(Calendar.MILLISECOND, 0);
                    long msTime = cld.getTimeInMillis();
                    // A one-time schedule (runType 0) runs on any pass once its moment is at or
                    // before now, so an overdue one still runs. Other run types need the moment to
                    // fall in the window (lastRunTime, now]. Example: minute 30 with hour unset,
                    // and a pass at 14:30:20 after one that started at 14:29:15. The pass builds
                    // 14:30:00, which lies inside the window, so it fires. The next pass has
                    // lastRunTime 14:30:20, so the schedule next fires at 15:30.
                    if ((runType == 0) ? (msTime <= nowMsTime)
                                       : ((msTime <= nowMsTime) && (msTime > lastRunTime))) {
                        String raidObject = sche.getRaidObject();
                        String actionName = sche.getActionName();
                        String actionXML = sche.getActionXML();
                        String sActionName = sche.getAttribute("actionName");
                        HostSet hostSet = productBean.getHostSet();
                        // Every queued action uses the host stored under key "0" of the host set,
                        // whatever the target object is.
                        Host host = (Host) hostSet.getAllHost().get("0");
                        // A null result means the raidObject name no longer resolves, and the
                        // schedule is then deleted rather than retried.
                        PMRaid pmRaid = PMRaid.getRaidObject(hostSet, raidObject);

                        //Action
                        if (pmRaid == null) {
                            System.out.println("Schedule object is null: " +
                                               raidObject);
                            // A failed delete is only printed, so the schedule is found again on
                            // the next pass.
                            try {
                                sche.remove();
                            } catch (Exception e) {
                                System.out.println(
                                        "Schedule ScheduleData.removeByObject() error: " +
                                        e.toString());
                            }
                        }
                        else {
                            //add to queue
                            if (pmRaid instanceof PhysicalDriveSet) {
                                // A set of physical drives expands to one queue entry for each
                                // drive that canBePatrol() accepts. If none qualify, nothing is
                                // queued, but a one-time schedule is still deleted.
                                PhysicalDriveSet pdSet = (PhysicalDriveSet) pmRaid;
                                Hashtable allPds = pdSet.getAllPhysicalDrive();
                                Enumeration allPdsElement = allPds.elements();
                                while (allPdsElement.hasMoreElements()) {
                                    PhysicalDrive pd =
                                            (PhysicalDrive) allPdsElement.nextElement();
                                    if (pd.canBePatrol()) {
                                        schedQueue.push(host, pd, actionName,
                                                        sActionName, actionXML);
                                    }
                                }
                            }
                            else if (pmRaid instanceof ArraySet) {
                                // An array set likewise expands to its logical drives that
                                // canBeSynchronized() accepts.
                                ArraySet daSet = (ArraySet) pmRaid;
                                Hashtable allLds = daSet.getAllLogicalDrive();
                                Enumeration allLdsElement = allLds.elements();
                                while (allLdsElement.hasMoreElements()) {
                                    LogicalDrive ld =
                                            (LogicalDrive) allLdsElement.nextElement();
                                    if (ld.canBeSynchronized()) {
                                        schedQueue.push(host, ld, actionName,
                                                        sActionName, actionXML);
                                    }
                                }
                            }
                            else {
                                // Any other object is queued as a single entry.
                                schedQueue.push(host, pmRaid, actionName,
                                                sActionName, actionXML);
                            }
                            //one-time schedule is removed once queued
                            if (runType == 0) {
                                // Unlike the delete above, a failure here throws out of
                                // actionSchedule. This skips the remaining schedules and the
                                // lastRunTime update, and this method does not take back entries
                                // already pushed.
                                sche.remove();
                            }
                        }//if
                    }//if
                }//if
            }//if
        }//for

        //save last run time
        lastRunTime = nowMsTime;
    }//actionSchedule

    /**
     * Configuration is reloaded on every pass, so changes to the mail server, sender or subject
     * take effect within a minute. Events are read ordered by time and then batchNo. Each event
     * not mailed within the last hour gets a plain-text message built from its time, host, source
     * device ID and description.
     */
    public void eventNotification() throws Exception {
        UtilityCfg cfg = new UtilityCfg();
        cfg.load();
        String mailServer = cfg.getEmailServer();
        String mailSender = cfg.getEmailSender();
        String mailSubject = cfg.getEmailSubject();

        List allEvent = EventLog.findAll("time,batchNo");
        for (int i = 0; i < allEvent.size(); i++) {
            EventLog eventLog = (EventLog) allEvent.get(i);
            String host = eventLog.getAttribute("host");
            String srcDevID = eventLog.getAttribute("srcDevID");
            long eventID = eventLog.getEventID();
            String time = eventLog.getAttribute("time");
            String description = eventLog.getAttribute("description");
            // Expected as 14 digits in yyyyMMddHHmmss order. Null or any other length is treated
            // as never sent, so the event is mailed.
            String sendMailTime = eventLog.getSendMailTime();
            StringBuffer descriptionBuf = new StringBuffer();

            descriptionBuf.append("Dear Sir/Madam,\r\n");
            descriptionBuf.append("\tPlease check the following event.\r\n");
            descriptionBuf.append("receiveTime=" + time + "\r\n");
            descriptionBuf.append("hostName=" + host + "\r\n");
            descriptionBuf.append("productType=" + srcDevID + "\r\n");
            descriptionBuf.append("description=" + description + ".\r\n");

            Calendar nowCld = Calendar.getInstance();
            long lNowTime = nowCld.getTimeInMillis();
            if ((sendMailTime != null) && (sendMailTime.length() == 14)) {
                // A non-digit character makes parseInt throw, which ends this pass's notifications
                // for every later event.
                int year = Integer.parseInt(sendMailTime.substring(0, 4));
                int month = Integer.parseInt(sendMailTime.substring(4, 6));
                int day = Integer.parseInt(sendMailTime.substring(6, 8));
                int hour = Integer.parseInt(sendMailTime.substring(8, 10));
                int minute = Integer.parseInt(sendMailTime.substring(10, 12));
                int second = Integer.parseInt(sendMailTime.substring(12, 14));
                Calendar cld = Calendar.getInstance();
                cld.set(year, month - 1, day, hour, minute, second); //Calendar months are 0-based
                long lTime = cld.getTimeInMillis();
                // Example: last sent at 09:00:00 and now 09:40 gives 40 minutes, which is under
                // the hour, so the event is skipped; from 10:00 on it is mailed again.
                if ((lNowTime - lTime) < reMailTime) {
                    continue;
                }
            }

            // One sender object serves all recipients of this event, and each recipient gets a
            // separate message with no CC or BCC.
            MailSender mail = new MailSender("iso-8859-1");
            // Recipients are the users mapped to this host and event ID. If there are none, no
            // mail goes out, but the send time below is still updated.
            List allUsrHostEvent = UserHostEventMap.findByHostIDEventID(host, eventID);
            for (int j = 0; j < allUsrHostEvent.size(); j++) {
                UserHostEventMap usrHostEvt = (UserHostEventMap) allUsrHostEvent.get(j);
                String userID = usrHostEvt.getUserID();

                //check notification permission
                UserHostMap usrHost = new UserHostMap();
                usrHost.load(userID, host);
                int evtPermission = usrHost.getEventNotification();
                // Users whose host mapping denies event notification are skipped.
                if (evtPermission == UserHostMap.NOPERMISSION) {
                    continue;
                }

                //check mail address
                UserData user = UserData.find(userID);
                String recvEMail = user.getEMail();

                // The address must be present and contain '@'; otherwise the user is skipped
                // without logging.
                if ((recvEMail == null) || (recvEMail.indexOf('@') < 0)) {
                    continue;
                }
                //send mail to users
                boolean rtn = mail.sendText(mailServer,
                                            mailSender,
                                            recvEMail,
                                            null, //recvECC,
                                            null, //recvEBCC,
                                            mailSubject,
                                            descriptionBuf.toString());
                // A failed send is logged with all its inputs and does not stop the other
                // recipients or the send-time update.
                if (!rtn) {
                    System.out.println("mail.sendText() fail: " +
                                       mail.getErrorMsg());
                    System.out.println("mailServer: " + mailServer);
                    System.out.println("mailSender: " + mailSender);
                    System.out.println("recvEMail: " + recvEMail);
                    System.out.println("mailSubject: " + mailSubject);
                    System.out.println("descriptionBuf: " +
                                       descriptionBuf.toString());
                }
            }//for

            //update mail send time
            eventLog.setSendMailTime(lNowTime);
            // The send time is stored even when every send failed or was skipped, so the event
            // waits another hour before the next attempt.
            boolean rtn = eventLog.store();
            if (!rtn) {
                System.out.println("eventLog.store() fail: " +
                                   eventLog.getErrorMsg());
                // A failed store ends the whole pass, which leaves later events for the next pass.
                return;
            }
            System.out.println("Event Notification success");
        }//for
    }//eventNotification()
}//Schedule
