package com.welbera.indoorcommon.utils;

import com.welbera.indoorcommon.trace.LMLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Scheduler
 * 
 */
public class LMScheduler extends TimerTask
{
    // region properties

    // 기본 주기 시간
    public static final long DEFAULT_PERIOD_TIME = 500L;

    // scheduler용 Timer instance
    private java.util.Timer m_timer;
    // 현재 스케쥴링이 호출된 인터벌(밀리 초) 획득용
    private long m_lLastScheduleTime;
    // 사용자로부터 주입되는 IScheduler 참조
    private IScheduler m_iScheduler;
    // 실행한 횟수
    private int m_nCount;

    private String m_strName;
    private long m_lPeriod;

    public String getName()
    {
        return m_strName;
    }

    public void setName(String strName)
    {
        this.m_strName = strName;
    }

    public long getPeriod()
    {
        return m_lPeriod;
    }

    public void setPeriod(long lPeriod)
    {
        this.m_lPeriod = lPeriod;
    }

    // endregion

    // region methods

    /**
     * 생성자
     */
    public LMScheduler()
    {
        m_timer = null;
        m_lLastScheduleTime = -1L;
        m_iScheduler = null;
        m_nCount = 0;

        m_strName = "noname";
        m_lPeriod = DEFAULT_PERIOD_TIME;
    }

    /**
     * Scheduler 초기화
     * 
     * @param iScheduler scheduling을 실행하는 IScheduler interface
     */
    public void init(IScheduler iScheduler)
    {
        LMLog.debug(">> LMScheduler::init()");

        // The timer thread is non-daemon, so it keeps running until quit() cancels it.
        m_timer = new Timer(false);
        // A TimerTask can be scheduled only once, so a second init() on the same instance throws
        // IllegalStateException. The period is read here, so setPeriod() after init() has no
        // effect. The first run always waits 500 ms.
        m_timer.schedule(this, DEFAULT_PERIOD_TIME, m_lPeriod);

        // IScheduler interface
        m_iScheduler = iScheduler;
    }

    /**
     * Scheduler 종료
     */
    public void quit()
    {
        LMLog.debug(">> LMScheduler::quit()");

        // Cleared before cancelling, so any run that fires after this point skips the callback.
        m_iScheduler = null;

        // A cancelled task cannot be scheduled again; create a new LMScheduler to restart.
        cancel();
        if (m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }
    }

    @Override
    /**
     * TimerTask를 상속받은 실제 실행 함수
     */
    public void run()
    {
        long lScanPeriod = 0;
        // The first run has no previous timestamp, so the interval is logged only from the second
        // run on.
        if (m_lLastScheduleTime != -1L)
        {
            lScanPeriod = System.currentTimeMillis() - m_lLastScheduleTime;
            LMLog.debug("++ lScanInterval = " + lScanPeriod);
        }
        m_lLastScheduleTime = System.currentTimeMillis();

        // 실제 스케쥴링되어야 할 클래스이면..
        // Read once, so a quit() on another thread between the check and the call is harmless.
        IScheduler iScheduler = m_iScheduler;
        if (iScheduler != null)
        {
            // The count starts at 0 and advances only when a callback is actually made.
            iScheduler.onSchedule(m_nCount++);
        }
    }

    // endregion

    /**
     * IScheduler interface
     * 
     */
    public interface IScheduler
    {
        /**
         * Schedule 될 method
         * 
         * @param nCount 실행 횟수
         */
        public void onSchedule(int nCount);
    }
}
