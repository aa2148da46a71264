/*
 * Lets the user pick an update repository and installs updates from it with Eclipse p2. execute
 * restores the last repository type from instance-scope preferences, shows UpdateSettingDialog,
 * saves the new choice and passes the dialog's URL to update. update runs performUpdates in a
 * cancelable ProgressMonitorDialog off the UI thread, and performUpdates schedules a provisioning
 * job when p2 finds one. A one-count CountDownLatch ties that background runnable to whichever
 * dialog reports the outcome, and the workbench and shell fields set in execute are what the job
 * listener uses later.
 */
package com.sec.aronia.handlers;

import com.sec.aronia.Constant;
import com.sec.aronia.dialog.UpdateSettingDialog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class UpdateHandler {

  /**
   * Kept so the job-done listener, which runs after execute has returned, can restart the
   * workbench.
   */
  private IWorkbench workbench;
  Shell shell;

  @Inject
  Logger logger;

  @Execute
  public void execute(IProvisioningAgent agent, IWorkbench workbench, Shell shell) {
    this.workbench = workbench;
    this.shell = shell;

    Preferences preferences = InstanceScope.INSTANCE.getNode(Constant.PREFERENCES);
    Preferences settingsNode = preferences.node(Constant.SETTINGS_NODE);

    // Defaults to 0 when no repository type has been stored yet.
    int cachedRepositoryType = settingsNode.getInt(Constant.PREFERENCE_REPOSITORY_TYPE, 0);

    UpdateSettingDialog dialog = new UpdateSettingDialog(shell, cachedRepositoryType);
    if (dialog.open() == Window.OK) {
      logger.info("selected repository type " + dialog.getCachedRepositoryType());

      // The child node is written, then the parent node is flushed, which persists the whole
      // subtree; a flush failure is only printed and the update still goes ahead.
      settingsNode.putInt(Constant.PREFERENCE_REPOSITORY_TYPE, dialog.getCachedRepositoryType());
      try {
        preferences.flush();
      } catch (BackingStoreException e) {
        e.printStackTrace();
      }

      String url = dialog.getRepository();

      update(agent, workbench, shell, url);
    }

  }

  private void update(final IProvisioningAgent agent, IWorkbench workbench, final Shell shell,
      final String url) {
    ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);
    IRunnableWithProgress op = new IRunnableWithProgress() {
      @Override
      public void run(IProgressMonitor monitor) {
        // Counted down either by one of the two branches below or by the job listener from
        // configureProvisioningJob once the scheduled job ends.
        CountDownLatch latch = new CountDownLatch(1);
        final IStatus status = performUpdates(agent, monitor, latch, url);
        // only happens if there were no available updates or if there was an error
        if (status.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE) {
          Display.getDefault().syncExec(() -> {
            latch.countDown();
            MessageDialog.openInformation(shell, "Update", "You have the latest version.");
          });
        } else if (status == Status.CANCEL_STATUS) {
          Display.getDefault().syncExec(() -> {
            latch.countDown();
            MessageDialog.openInformation(shell, "Update", "Something wrong~~");
          });
        }

        try {
          // Keeps the progress dialog open for at most 10 seconds, until an outcome dialog has
          // been triggered; if the job runs longer this returns anyway, the dialog closes and the
          // listener still reports later.
          latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    };
    try {
      // fork=true runs op off the UI thread, which is why every dialog inside it goes through
      // syncExec; cancelable=true enables cancelling through the monitor passed to op.
      progressDialog.run(true, true, op);
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
      // String.valueOf turns a null exception message into the text "null" instead of failing.
      MessageDialog.openError(shell, "Fail", String.valueOf(e.getMessage()));
    }
  }

  private void killProcess() {
    try {
      Runtime.getRuntime().exec("taskkill /IM \"GAPPS Controller.exe\" /F");
      Runtime.getRuntime().exec("taskkill /IM \"adb.exe\" /F");
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  private IStatus performUpdates(IProvisioningAgent agent, IProgressMonitor monitor,
      CountDownLatch latch, String url) {
    ProvisioningSession session = new ProvisioningSession(agent);
    UpdateOperation operation = new UpdateOperation(session);
    URI uri = null;
    try {
      uri = new URI(url);
    } catch (URISyntaxException e) {
      // Unchecked, so it leaves performUpdates and the runnable without counting the latch down.
      throw new OperationCanceledException("Invalid repository location");
    }

    // set location of artifact and metadata repo
    operation.getProvisioningContext().setArtifactRepositories(new URI[] {uri});
    // The chosen URI is the only artifact and metadata repository given, so the update plan is
    // resolved against it alone.
    operation.getProvisioningContext().setMetadataRepositories(new URI[] {uri});
    IStatus status = operation.resolveModal(monitor);
    logger.info("Status " + status.getCode() + " " + status.getMessage());
    // Returned unchanged so the caller shows the latest-version message.
    if (status.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE) {
      return status;
    }

    ProvisioningJob provisioningJob = operation.getProvisioningJob(monitor);
    if (provisioningJob == null) {
      System.out.println("provisioningJob is null");
      return Status.CANCEL_STATUS;
    } else {
      configureProvisioningJob(provisioningJob, latch);
      // schedule returns at once, and OK_STATUS sends the caller to wait on the latch until the
      // listener releases it.
      provisioningJob.schedule(); // start as soon as possible
    }

    return Status.OK_STATUS;
  }

  /**
   * The done callback handles both outcomes through syncExec and counts the latch down first, so
   * the waiting runnable can return; the workbench restarts only if the user confirms.
   */
  private void configureProvisioningJob(ProvisioningJob provisioningJob, CountDownLatch latch) {
    // register a job change listener to track
    // installation progress and notify user upon success
    provisioningJob.addJobChangeListener(new JobChangeAdapter() {
      public void done(final IJobChangeEvent event) {
        if (event.getResult().isOK()) {
          Display.getDefault().syncExec(() -> {
            latch.countDown();
            boolean value =
                MessageDialog.openConfirm(shell, "Update", "Updated, Please restart tool.");
            if (value) {
              workbench.restart();
            }
          });

        } else {
          Display.getDefault().syncExec(() -> {
            latch.countDown();
            MessageDialog.openError(shell, "Fail", event.getResult().toString());
          });
        }
        super.done(event);
      }
    });
  }

}
