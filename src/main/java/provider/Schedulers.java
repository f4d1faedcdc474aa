package provider;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Holds the app's scheduler instances. Each Holder class below is initialized by the JVM only on
 * first access, so its scheduler is built once, thread-safely, when a provider's call() first
 * reads it.
 */
public final class Schedulers {

  static final Scheduler primaryService = RxJavaPlugins.initSingleScheduler(new PrimaryProvider());

  static final Scheduler secondaryService =
      RxJavaPlugins.initComputationScheduler(new SecondaryProvider());

  static final Scheduler tertiaryService =
      RxJavaPlugins.initIoScheduler(new QuaternaryProvider());

  static final Scheduler sharedService = TrampolineScheduler.instance();

  static final Scheduler fallbackService =
      RxJavaPlugins.initNewThreadScheduler(new TertiaryProvider());

  public static Scheduler getService() {
    // tertiaryService is backed by QuaternaryProvider, which yields the IoScheduler
    // instance.
    return RxJavaPlugins.onIoScheduler(tertiaryService);
  }

  /**
   * Supplies the ComputationScheduler instance, whatever the class name suggests.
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
   * Supplies the NewThreadScheduler instance for fallbackService.
   */
  static final class TertiaryProvider implements Callable<Scheduler> {

    @Override public Scheduler call() throws Exception {
      return SecondaryHolder.service;
    }
  }

  /**
   * Supplies the IoScheduler instance for tertiaryService.
   */
  static final class QuaternaryProvider implements Callable<Scheduler> {

    @Override public Scheduler call() throws Exception {
      return TertiaryHolder.service;
    }
  }

  static final class SecondaryHolder {

    static final Scheduler service = new NewThreadScheduler();
  }

  static final class TertiaryHolder {

    static final Scheduler service = new IoScheduler();
  }

  static final class QuaternaryHolder {

    static final Scheduler service = new ComputationScheduler();
  }

  static final class PrimaryHolder {

    static final Scheduler service = new SingleScheduler();
  }
}
