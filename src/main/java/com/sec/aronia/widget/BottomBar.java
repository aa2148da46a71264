/*
 * Builds a bottom status bar holding a label with the bundle version and a StyledText update
 * notice, then checks a p2 update repository in a background Job. The repository is chosen from
 * the repository-type preference, read once when the controls are created. If the update
 * resolution returns the Status.OK_STATUS instance itself, the notice becomes a link-styled update
 * prompt; any other result hides it. Clicking the notice hides it and runs the command
 * Constant.COMMAND_UPDATE_ID. All widget changes made from the job go through the injected
 * UISynchronize.
 */
package com.sec.aronia.widget;

import com.sec.aronia.Constant;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;
import org.osgi.service.prefs.Preferences;

public class BottomBar {
	private final UISynchronize sync;
	StyledText updateLabel;

	@Inject
	private ECommandService commandService;

	@Inject
	private EHandlerService handlerService;

	/**
	 * Read only in createControls, so a preference change made later does not switch the
	 * repository until the bar is created again.
	 */
	int cachedRepositoryType;

	@Inject
	Logger logger;

	@Inject
	public BottomBar(UISynchronize sync) {
		this.sync = Objects.requireNonNull(sync);
	}

	@PostConstruct
	public void createControls(Composite parent, IProvisioningAgent agent, EPartService partService) {
		logger.info("Logger test info");
		logger.warn("Logger test warn");
		logger.error("Logger test error");

		Preferences preferences = InstanceScope.INSTANCE.getNode(Constant.PREFERENCES);
		Preferences settingsNode = preferences.node(Constant.SETTINGS_NODE);
		// Falls back to 0, which selects the first repository, when the setting has not been
		// stored.
		cachedRepositoryType = settingsNode.getInt(Constant.PREFERENCE_REPOSITORY_TYPE, 0);

		Composite body = new Composite(parent, SWT.NONE);
		body.setLayout(new GridLayout(2, false));
		body.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

		Label label = new Label(body, SWT.NONE);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, false);

		label.setLayoutData(data);
		// The version shown is that of the OSGi bundle containing this class.
		Version version = FrameworkUtil.getBundle(this.getClass()).getVersion();
		label.setText("SmartThings LogTool (" + version + ")");

		updateLabel = new StyledText(body, SWT.NONE);
		updateLabel.setText("Update Checking....");

		GridData updateLabelData = new GridData(GridData.FILL, GridData.FILL, true, false);
		updateLabel.setLayoutData(updateLabelData);
		updateLabel.setBackground(parent.getBackground());
		updateLabel.addListener(SWT.MouseDown, new Listener() {

			@Override
			public void handleEvent(Event event) {
				if (event.type == SWT.MouseDown) {
					// Excluding the data makes GridLayout give the hidden notice no space, so
					// body.pack() shrinks the bar to the version label.
					updateLabelData.exclude = true;
					updateLabel.setText("");
					updateLabel.setVisible(false);

					body.pack();

					Command cmd = commandService.getCommand(Constant.COMMAND_UPDATE_ID);
					ParameterizedCommand pcmd = ParameterizedCommand.generateCommand(cmd, null);
					handlerService.executeHandler(pcmd);
				}
			}
		});

		// Runs last, so updateLabel already exists when the job's UI callback touches it.
		checkUpdate(agent);
	}

	private void checkUpdate(IProvisioningAgent agent) {
		Job updateJob = Job.create("Update Job", (IProgressMonitor monitor) -> {
			IStatus status = performUpdates(agent, monitor);

			// The job runs off the UI thread, so the widget is changed inside syncExec.
			sync.syncExec(() -> {
				// This is an identity test: only the shared OK_STATUS object shows the prompt, and
				// any other status, even one with OK severity, hides the notice.
				if (status == Status.OK_STATUS) {
					updateLabel.setText("This version is old. ");

					StyleRange style = new StyleRange();
					style.underline = true;
					style.underlineStyle = SWT.UNDERLINE_LINK;
					// The start is the character count before the append, so the style covers
					// exactly the appended text: "This version is old. " has 21 characters, giving
					// start 21 and length 15.
					style.start = updateLabel.getCharCount();
					updateLabel.append("Please Update~~");
					style.length = updateLabel.getCharCount() - style.start;
					StyleRange[] sr = { style };

					updateLabel.replaceStyleRanges(style.start, style.length, sr);
					// Packing the parent resizes the bar to fit the new text.
					updateLabel.getParent().pack();
				} else {
					updateLabel.setText("");
					updateLabel.setVisible(false);
					updateLabel.getParent().pack();
				}
				logger.info("Update : " + status.getCode() + " " + status.getMessage() + " " + cachedRepositoryType);
			});
		});
		updateJob.schedule();
	}

	private IStatus performUpdates(IProvisioningAgent agent, IProgressMonitor monitor) {
		ProvisioningSession session = new ProvisioningSession(agent);
		// update all installed units
		UpdateOperation operation = new UpdateOperation(session);
		// create uri and check for validity
		URI uri = null;
		try {
			// 0 selects the first repository; any other value selects the mirror.
			if (cachedRepositoryType == 0) {
				uri = new URI("https://updates.example/pages/aronia-updates/repository");
			} else {
				uri = new URI("https://mirror.example/aronia-updates/repository");
			}

		} catch (URISyntaxException e) {
			// A malformed URI is turned into a cancellation, so no update is resolved.
			throw new OperationCanceledException("Invalid repository location");
		}
		// set location of artifact and metadata repo
		operation.getProvisioningContext().setArtifactRepositories(new URI[] { uri });
		operation.getProvisioningContext().setMetadataRepositories(new URI[] { uri });

		// Blocks on the job thread until resolution finishes, reporting progress to the job's
		// monitor.
		return operation.resolveModal(monitor);
	}
}
