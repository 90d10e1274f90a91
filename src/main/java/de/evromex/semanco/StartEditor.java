/*
 * Starts the editor: settings.xml is read into static fields, log4j's root logger and the Swing
 * look and feel are set up, and a MainController is built from the ontology path, the imported
 * ontology file and the recent-files list. The static logger, author and level fields are filled
 * here before any other code can use them, so main must run first.
 */
package de.evromex.semanco;

import de.evromex.semanco.control.MainController;
import de.evromex.semanco.model.XmlReader;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

/**
 * This is the main class for starting the SEMANCO Ontology Editor.
 */

public class StartEditor {

	public static Logger logger;
	public static String loggerLevel;
	public static String logFileName;
	public static String author;
	
	private static XmlReader settingsReader;	//necessary for settings.xml

	/**
	 * Main method for starting the SEMANCO Ontology Editor.
	 * @param args
	 */
	public static void main(String[] args) {
		
		settingsReader = new XmlReader(EditorConstants.XML_FILE);
		
		String pathToOntologies = settingsReader.getElementInhalt("ontologyPath");
		String importedOntologyFile = settingsReader.getElementInhalt("importedOntologyFile");
		loggerLevel = settingsReader.getElementInhalt("loggerLevel");
		logFileName = settingsReader.getElementInhalt("logFile");
		author = settingsReader.getElementInhalt("author");
		ArrayList<String> recentFiles = settingsReader.getRecentFiles();
		
		// A stored author that starts with "ERROR:" or is empty counts as unset, so the user is
		// asked for a name.
		if (author.startsWith("ERROR:") || author.length() < 1){
			author = JOptionPane.showInputDialog(null, "Please enter your name:\n (This one will be used in the author-field of new concepts)", "Enter author name", JOptionPane.QUESTION_MESSAGE);
			// The input dialog returns null when cancelled, and the author then becomes an empty
			// string.
			if (author == null || author.length() < 0) {
				author = "";
			}
		}
						
		//logger settings:
		logger = Logger.getRootLogger();
		try{
			SimpleLayout layout = new SimpleLayout();
			ConsoleAppender consoleAppender = new ConsoleAppender(layout);
			logger.addAppender(consoleAppender);
		    // The level is set before the file appender is added. If a later step throws, the
		    // console appender already added still receives the error.
		    logger.setLevel(getLoggerLevel());
			// The append flag is false, so the log file is overwritten on each start.
			FileAppender fileAppender = new FileAppender(layout, logFileName, false);
			logger.addAppender(fileAppender);
		}
		catch(Exception ex){
			logger.error("Exception at main() " + ex);
		}
		
		//look and feel:
		try {
			// If this fails, the error is logged and startup goes on with the current look and
			// feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (ClassNotFoundException e)
		{
			logger.error("ClassNotFoundException at setLookandFeel. " + e);
		}
		
		catch (InstantiationException e)
		{
			logger.error("InstantiationException at setLookandFeel. " + e);
		}
		
		catch (IllegalAccessException e)
		{
			logger.error("IllegalAccessException at setLookandFeel. " + e);
		}
		
		catch (UnsupportedLookAndFeelException e)
		{
			logger.error("UnsupportedLookAndFeelException at setLookandFeel. " + e);
		}
		
		// Any Throwable is caught here so a failed start is shown to the user in a dialog and not
		// only written to the log.
		try{
			new MainController(pathToOntologies, importedOntologyFile, recentFiles);
		}
		
		catch (Throwable ex)
		{
			logger.error("Start Editor error. " + ex.getMessage(), ex);
			JOptionPane.showMessageDialog(null, "The editor could not be started: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	
	//Liest aus, welche Logger-Levelinformationen in der settings.xml stehen und ordnet die einem Logger-Level zu.
	private static Level getLoggerLevel(){
		
		// Matching is exact and case-sensitive. For example, "INFO" or "trace" fall through to the
		// final return and turn logging off.
		if (loggerLevel.equals("info")){
			return Level.INFO;
		}
		
		else if (loggerLevel.equals("all")){
			return Level.ALL;
		}
		
		else if (loggerLevel.equals("debug")){
			return Level.DEBUG;
		}
		
		else if (loggerLevel.equals("warn")){
			return Level.WARN;
		}
		
		else if (loggerLevel.equals("error")){
			return Level.ERROR;
		}
		
		else if (loggerLevel.equals("fatal")){
			return Level.FATAL;
		}
		
		else if (loggerLevel.equals("off")){
			return Level.OFF;
		}
		
		return Level.OFF;
	}
	
}
