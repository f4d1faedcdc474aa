package provider;

import factory.SchedulerFactory;
import scheduling.Scheduler;

import java.util.concurrent.Callable;

import schedulers.PrimaryScheduler;
import schedulers.QuaternaryScheduler;
import schedulers.SchedulerRegistry;
import schedulers.SecondaryScheduler;
import schedulers.TertiaryScheduler;

/**
 * Holds the app's scheduler instances. Each Holder class below is initialized by the JVM only on
 * first access, so its scheduler is built once, thread-safely, when a provider's call() first
 * reads it.
 */
public final class Schedulers {

  static final Scheduler primaryService = SchedulerFactory.lazyPrimary(new PrimaryProvider());

  static final Scheduler secondaryService =
      SchedulerFactory.lazySecondary(new SecondaryProvider());

  static final Scheduler tertiaryService =
      SchedulerFactory.lazyTertiary(new QuaternaryProvider());

  static final Scheduler sharedService = SchedulerRegistry.shared();

  static final Scheduler fallbackService =
      SchedulerFactory.lazyFallback(new TertiaryProvider());

  public static Scheduler getService() {
    // tertiaryService is backed by QuaternaryProvider, which yields the TertiaryScheduler
    // instance.
    return SchedulerFactory.asService(tertiaryService);
  }

  /**
   * Supplies the QuaternaryScheduler instance, whatever the class name suggests.
   */
  static final class SecondaryProvider implements Callable<Scheduler> {

    @Override public Scheduler call() throws Exception {
      return QuaternaryHolder.service;
    }
  }

  static final class PrimaryProvider implements Callable<Scheduler> {

    @Override public Scheduler call() throws Exception {
      return PrimaryHolder.service;
    }
  }

  /**
   * Supplies the SecondaryScheduler instance for fallbackService.
   */
  static final class TertiaryProvider implements Callable<Scheduler> {

    @Override public Scheduler call() throws Exception {
      return SecondaryHolder.service;
    }
  }

  /**
   * Supplies the TertiaryScheduler instance for tertiaryService.
   */
  static final class QuaternaryProvider implements Callable<Scheduler> {

    @Override public Scheduler call() throws Exception {
      return TertiaryHolder.service;
    }
  }

  static final class SecondaryHolder {

    static final Scheduler service = new SecondaryScheduler();
  }

  static final class TertiaryHolder {

    static final Scheduler service = new TertiaryScheduler();
  }

  static final class QuaternaryHolder {

    static final Scheduler service = new QuaternaryScheduler();
  }

  static final class PrimaryHolder {

    static final Scheduler service = new PrimaryScheduler();
  }
}
