/*
 * Creates RxJava schedulers for single, computation, io, new-thread and trampoline work, routing
 * most through RxJavaPlugins so installed hooks can replace them. Each scheduler lives in its own
 * holder class, which the JVM initializes on first access of its field. A Callable provider hands
 * that instance to the plugin init call. Only io() is public; the other fields are
 * package-visible.
 */
package provider;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

public final class Schedulers {

  /**
   * With no init hook installed, the plugin call invokes the provider at once, so the holder's
   * scheduler is built as this field initializes.
   */
  static final Scheduler singleService = RxJavaPlugins.initSingleScheduler(new SingleProvider());

  static final Scheduler computationService =
      RxJavaPlugins.initComputationScheduler(new ComputationProvider());

  static final Scheduler ioService =
      RxJavaPlugins.initIoScheduler(new IoProvider());

  /**
   * Takes the shared trampoline instance directly, with no init hook.
   */
  static final Scheduler trampolineService = TrampolineScheduler.instance();

  static final Scheduler newThreadService =
      RxJavaPlugins.initNewThreadScheduler(new NewThreadProvider());

  /**
   * onIoScheduler applies any io hook on each call, so the scheduler returned can differ from
   * ioService.
   */
  public static Scheduler io() {
    // ioService is backed by IoProvider, which yields the IoScheduler
    // instance.
    return RxJavaPlugins.onIoScheduler(ioService);
  }

  /**
   * Supplies the ComputationScheduler instance for computationService.
   */
  static final class ComputationProvider implements Callable<Scheduler> {

    @Override public Scheduler call() throws Exception {
      return ComputationHolder.service;
    }
  }

  static final class SingleProvider implements Callable<Scheduler> {

    @Override public Scheduler call() throws Exception {
      return SingleHolder.service;
    }
  }

  /**
   * Supplies the NewThreadScheduler instance for newThreadService.
   */
  static final class NewThreadProvider implements Callable<Scheduler> {

    @Override public Scheduler call() throws Exception {
      return NewThreadHolder.service;
    }
  }

  /**
   * Supplies the IoScheduler instance for ioService.
   */
  static final class IoProvider implements Callable<Scheduler> {

    @Override public Scheduler call() throws Exception {
      return IoHolder.service;
    }
  }

  /**
   * Each holder's field is created when the JVM first initializes the holder class, which it does
   * once and thread-safely.
   */
  static final class NewThreadHolder {

    static final Scheduler service = new NewThreadScheduler();
  }

  static final class IoHolder {

    static final Scheduler service = new IoScheduler();
  }

  static final class ComputationHolder {

    static final Scheduler service = new ComputationScheduler();
  }

  static final class SingleHolder {

    static final Scheduler service = new SingleScheduler();
  }
}
