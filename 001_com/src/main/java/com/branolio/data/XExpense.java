package com.branolio.data;

import com.branolio.common.money.Money;

import java.io.File;
import java.util.Date;

public class XExpense implements BaseObject {
    private Long id;

    private String name;

    private String description;

    private Money amount;  

    private Date date;
   
    private File attachment;
    
    private Boolean taxExempt;
    
    private Project project;
    
    private XInvoiceProject xInvoiceProject;
    
    public XExpense() {}
    
    public XExpense(String name, String description, Money amount, Date date, File attachment) {
    	this.name = name;
    	this.description = description;
    	this.amount = amount;
    	// The date is stored as given here, without the ObjectUtil.getPureUtilDate conversion that
    	// setDate applies.
    	this.date = date;
    	this.attachment = attachment;
    }
    
    /**
     * Passing null makes getTaxExempt report TRUE again.
     */
    public void setTaxExempt(Boolean taxExempt) {
    	this.taxExempt = taxExempt;
    }

    /**
     * @return Boolean Returns the taxExempt, or TRUE if it was never set
     */
    public Boolean getTaxExempt() {
        if (this.taxExempt == null)
            return Boolean.TRUE;
        return this.taxExempt;
    }
    
    /**
     * @return Long Returns the id.
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id The id to set.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The expense counts as invoiced only while an XInvoiceProject is linked, so passing null to
     * setxInvoiceProject makes it uninvoiced again.
     */
    public boolean isInvoiced() {
    	return (xInvoiceProject != null);
    }
    
    public void setxInvoiceProject(XInvoiceProject xInvoiceProject) {
		this.xInvoiceProject = xInvoiceProject;
	}

    public XInvoiceProject getxInvoiceProject() {
		return xInvoiceProject;
	}

    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return Returns the amount.
     */
    public Money getAmount() {
        return amount;
    }
    
    /**
     * @param dateRange The range the expense date must fall within
     * @return The amount if the date is within the range, otherwise an empty Money
     */
    public Money getAmount(DateRange dateRange) {
        // dateRange must not be null. Inside the range this returns the stored amount, which is
        // null if it was never set; outside it returns a new Money each call.
        if(dateRange.contains(this.date)) {
            return this.amount;
        }
        else {
            return new Money();
        }
    }

    /**
     * @param amount The amount to set.
     */
    public void setAmount(Money amount) {
        this.amount = amount;
    }

    /**
     * @return Day
     */
    public Date getDate() {
        return date;
    }

    /**
     * @param date The Day to set
     */
    public void setDate(Date date) {
        // getDate returns the converted value from ObjectUtil.getPureUtilDate, not the Date object
        // passed in.
        this.date = ObjectUtil.getPureUtilDate(date);
    }
    
    public void setAttachment(File attachment) {
		this.attachment = attachment;
	}

    public File getAttachment() {
		return attachment;
	}
    
    public Project getProject() {
    	return project;
    }
    
    public void setProject(Project project) {
		this.project = project;
	}
}
