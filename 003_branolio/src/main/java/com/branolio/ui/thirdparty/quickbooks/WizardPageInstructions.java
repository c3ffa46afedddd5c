/*
 * Shows the first wizard step: a localized text that explains the import, with nothing for the
 * user to enter.
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.WizardPage;

/**
 * An introductory screen which explains the import process.
 * 
 */
public class WizardPageInstructions extends WizardPage {

    public WizardPageInstructions() {
        super();
        buildLayout();
    }

    public static String getDescription() {
        return I18nSupport.getString( "common.action.import.instructions" );
    }

    private void buildLayout()
    {
        setLayout( new BorderLayout() );

        ReadOnlyTextArea textArea = new ReadOnlyTextArea();
        textArea.setText( I18nSupport.getString( "thirdparty.quickbooks.wizard.action.import.instructions.description" ));
        textArea.setColumns(20);
        // Five rows and twenty columns set the text area's preferred size, not a limit on its
        // text.
        textArea.setRows(5);

        // Empty borders and a non-opaque viewport mean no frame is drawn around the text and the
        // viewport paints no background of its own.
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ));
        scrollPane.setViewportBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ));
        scrollPane.setViewportView( textArea );
        scrollPane.getViewport().setOpaque( false );

        add( scrollPane, BorderLayout.CENTER );
    }
}
