/*
 * Builds a Spring ScheduledTimerTask that runs a TimerTask with fixed delay, taking the delay and
 * period either as milliseconds or from a Config that holds them as strings.
 */
package com.linkedin.spring.util;

import java.util.TimerTask;

import org.springframework.scheduling.timer.ScheduledTimerTask;
import org.xeril.util.clock.Timespan;
import org.xeril.util.config.ConfigHelper;

public class LIScheduledTimerTask extends ScheduledTimerTask
{
  public LIScheduledTimerTask(Config config)
  {
    // Delay and period are strings that Timespan parses into milliseconds before the task is
    // built.
    this(config.getTimerTask(), config.getDelayMillis(), config.getPeriodMillis());
  }

  public LIScheduledTimerTask(TimerTask timerTask, long delay, long period)
  {
    // The final false selects fixed-delay scheduling rather than fixed-rate in the Spring base
    // class.
    super(timerTask, delay, period, false);
  }

  /**
   * Config is a mutable holder filled through setters. The Config constructor reads the task and
   * both durations once, so setter calls made afterwards don't change a task already built.
   */
  public static class Config
  {
    private TimerTask _timerTask;
    private String _delay;
    private String _period;

    public TimerTask getTimerTask()
    {
      return ConfigHelper.getRequired(_timerTask);
    }

    public void setTimerTask(TimerTask timerTask)
    {
      _timerTask = timerTask;
    }

    public String getDelay()
    {
      return ConfigHelper.getRequired(_delay);
    }

    public long getDelayMillis()
    {
      return Timespan.parse(_delay).getDurationInMilliseconds();
    }

    public void setDelay(String delay)
    {
      _delay = delay;
    }

    public String getPeriod()
    {
      return ConfigHelper.getRequired(_period);
    }

    public long getPeriodMillis()
    {
      // Both durations come out in milliseconds, the unit the ScheduledTimerTask constructor takes
      // for delay and period.
      return Timespan.parse(_period).getDurationInMilliseconds();
    }

    public void setPeriod(String period)
    {
      _period = period;
    }
  }
}
