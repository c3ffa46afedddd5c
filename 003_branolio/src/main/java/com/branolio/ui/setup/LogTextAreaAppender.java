/*
 * Log4j appender that formats each event with a pattern layout and appends the text to a Swing
 * text area. Events below the threshold priority given to the constructor are dropped by the
 * AppenderSkeleton base before append is reached.
 */
package com.branolio.ui.setup;

import javax.swing.JTextArea;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

class LogTextAreaAppender extends AppenderSkeleton {

    private JTextArea textArea;

    public LogTextAreaAppender(JTextArea textArea, Priority priority, String pattern) {
        this.textArea = textArea;
        setThreshold(priority);
        // The layout is set here because requiresLayout returns true and append formats through it
        // with no null check.
        layout = new PatternLayout(pattern);
    }

    @Override
    public void append(LoggingEvent loggingEvent) {
        String message = this.layout.format(loggingEvent);
        textArea.append(message);
    }

    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        return true;
    }
}
