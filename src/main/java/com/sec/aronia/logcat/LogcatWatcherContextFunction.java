package com.sec.aronia.logcat;

import java.io.File;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;

/**
 * LogView part 생성 시 LogcatWatcher 동적으로 생성하기 위한 class. 
 * 용도는 LogView Part 에 사용되는 @inject 메소드를 동적으로 관리하기 위함
 *
 */
public class LogcatWatcherContextFunction extends ContextFunction {

    @Override
    public Object compute(IEclipseContext context) {
        MPart part = context.get(MPart.class);
        LogcatWatcher watcher = new LogcatWatcher();
        // filepath must be in the part's persisted state.
        String filepath = part.getPersistedState().get("filepath");
        String watching = part.getPersistedState().get("watching");
        System.out.println("LogcatWatcherContextFunction filepath "  + filepath);
        System.out.println("LogcatWatcherContextFunction watching "  + watching);
        // Only "Y" enables tailing; any other value, or none, reads the file once.
        boolean value = watching != null && watching.contentEquals("Y");
        // Reading starts here; dispatching starts only with startConsume.
        watcher.start(new File(filepath), value); // file reading 시작
        return watcher;
   }

    @Override
    public Object compute(IEclipseContext context, String contextKey) {
        // The key is ignored, so every lookup creates a new watcher and reader thread.
        return compute(context);
    }
}
