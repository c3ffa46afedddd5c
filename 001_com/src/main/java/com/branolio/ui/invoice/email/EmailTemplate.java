/*
 * Holds one e-mail template's name, subject and body, and converts it to and from a single stored
 * text. The text has a name header line, a "Subject:" line, a blank line and then the body;
 * toString writes this form and parse reads it back.
 */
package com.branolio.ui.invoice.email;

public class EmailTemplate {

	/**
	 * Header holding the template name in the stored, MIME-like template text.
	 */
	private static final String TEMPLATE_NAME_HEADER = "X-Branolio-Template-Name";
	private String name;
	private String subject;
	private String body;

	public EmailTemplate() {
		this("", "", "");
	}

	public EmailTemplate(String name, String subject, String body) {
		this.name = name;
		this.subject = subject;
		this.body = body;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		// Produces, for example, "X-Branolio-Template-Name: Reminder\nSubject: Invoice due\n\nDear
		// ...". The name and subject must stay on a single line each for parse to split them back
		// out.
		buf.append(TEMPLATE_NAME_HEADER).append(": ").append(getName()).append("\n");
		buf.append("Subject: ").append(getSubject()).append("\n");
		buf.append("\n");
		buf.append(getBody());
		return buf.toString();
	}
	
	/**
	 * Each header value ends at the next '\n'; if either newline is missing, indexOf returns -1
	 * and substring throws StringIndexOutOfBoundsException.
	 */
	public static EmailTemplate parse(String text) {
		int templateNamePropertyStartIndex = text.indexOf(TEMPLATE_NAME_HEADER + ": ");
		int templateNameStartIndex = templateNamePropertyStartIndex + (TEMPLATE_NAME_HEADER + ": ").length();
		int templateNameEndIndex = text.indexOf('\n', templateNameStartIndex);
		String templateName = text.substring(templateNameStartIndex, templateNameEndIndex); 

		// The search starts after the name line, so "Subject: " appearing inside the name is never
		// matched.
		int subjectPropertyStartIndex = text.indexOf("Subject: ", templateNameEndIndex);
		int subjectStartIndex = subjectPropertyStartIndex + "Subject: ".length();
		int subjectEndIndex = text.indexOf("\n", subjectStartIndex);
		String subject = text.substring(subjectStartIndex, subjectEndIndex);
		
		// Skips the newline that ends the subject line and the blank separator line, so in
		// "Subject: Hi\n\nDear" the body starts at "Dear".
		String body = text.substring(subjectEndIndex + 2);
		
		return new EmailTemplate(templateName, subject, body);
	}
}
