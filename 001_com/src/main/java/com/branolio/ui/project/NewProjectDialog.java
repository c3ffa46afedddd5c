/*
 * Dialog that creates a new project for a client, either from business defaults or as a copy of an
 * existing project. The constructor fills the form through initDefaults, which builds a Project
 * and hands it to showProject. On confirm, isInputValid may ask about billing. doInputAction then
 * builds a fresh Project from the form, stores it with its memberships, copies related data from
 * the source when duplicating, and advances the business project-number counter.
 */
package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.ProjectStatus;
import com.branolio.data.QuantityType;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.SyncUtils;

import java.awt.Window;
import java.util.Currency;
import java.util.Date;
import java.util.Set;

import javax.swing.JOptionPane;

public class NewProjectDialog extends ProjectEditDialog2 {

   protected Project project;
   /**
    * Project being copied, or null when creating from scratch; null hides the source labels and
    * skips every copy step.
    */
   protected Project duplicateSource;
   
   public NewProjectDialog(Window owner, Client client, Project duplicateSource) {
      super(owner, I18nSupport.getString("project.action.new"), true);
      this.duplicateSource = duplicateSource;
      // Copying starts by preloading the source's members into the members list shown in the form.
      if (duplicateSource != null) {
         setTitle(I18nSupport.getString("project.action.duplicate"));
         for (Person member : duplicateSource.getMembers()) {
            membersList.addPerson(member);
         }
      }
      // Defaults are computed from the client argument before the combo box is set, so the task
      // price currency follows that argument.
      initDefaults(client);
      clientComboBox.setSelectedItem(client);
   }
   
   private void initDefaults(Client defaultClient) {
      projectLabel.setVisible(this.duplicateSource != null);
      emptyLabel.setVisible(this.duplicateSource != null);
      Business b = Repository.getInstance().getData();
      Project project = new Project();
      project.setStatus(ProjectStatus.ACTIVE);
      project.setBillable(false);
      project.setTaskBillable(true);
      project.setTaskTimeRoundingRule(b.getTimeRoundingRule());
      project.setTaskQuantityType(QuantityType.HOUR);
      // The price uses the currency chosen by getCurrencyFor, which falls back to the business
      // default.
      project.setTaskPrice(Money.valueOf(getCurrencyFor(defaultClient)));
      project.setExpenseBillable(true);
      project.setTripBillable(true);

      // When duplicating, the source's settings override the defaults above, except status, which
      // stays ACTIVE whatever the source's status. The task price is copied as is, so its currency
      // is the source's, not the one derived from the client.
      if (duplicateSource != null) {
         emptyLabel.setText(duplicateSource.getClient().getName() + " > " + 
        		 duplicateSource.getName());
         project.setName(duplicateSource.getName());
         project.setDescription(duplicateSource.getDescription());
         project.setNotes(duplicateSource.getNotes());
         project.setTags(duplicateSource.getTags());
         project.setStatus(ProjectStatus.ACTIVE);
         project.setBillable(duplicateSource.isBillable());
         project.setTaskBillable(duplicateSource.getTaskBillable());
         project.setTaskTimeRoundingRule(duplicateSource.getTaskTimeRoundingRule());
         project.setTaskQuantityType(duplicateSource.getTaskQuantityType());
         project.setTaskPrice(duplicateSource.getTaskPrice());
         project.setTaskUnitOfMeasure(duplicateSource.getTaskUnitOfMeasure());        
         project.setExpenseBillable(duplicateSource.getExpenseBillable());
         project.setTripBillable(duplicateSource.getTripBillable());
      }
      
      // The counter behind this number is incremented in doInputAction, after the project is
      // stored.
      if (b.getProjectNumberingEnabled()) {
         project.setNumber(b.generateProjectNumber());
      }
      
      showProject(project);      
      okButton.setText(I18nSupport.getString("common.action.create"));
      restoreDescriptionSize();
   }

   /**
    * Uses the client's locale currency when the business works with it, otherwise the business
    * default. Example: a client whose locale country uses a currency in the business set gets that
    * currency. A locale with no country, a currency outside the set, or a null client gets the
    * default.
    */
   protected Currency getCurrencyFor(Client client) {
      Business b = Repository.getInstance().getData();
      if (client == null) {
         return b.getDefaultCurrency();
      } else {
         Set<Currency> bizcurrs = b.getCurrencies();
         Currency cliCurr;
         try {
            cliCurr = Currency.getInstance(client.getActualLocale());
         } catch (IllegalArgumentException e) {
            // A locale without a country has no currency, so the default applies
            cliCurr = null;
         }
         if (bizcurrs.contains(cliCurr)) {
            return cliCurr;
         } else {
            return b.getDefaultCurrency();
         }
      }
   }
   
   @Override
   protected boolean isInputValid() {
      Client client = (Client) clientComboBox.getSelectedItem();
      boolean isBillable = billableCheckBox.isSelected();      
      // Unchecking billable for a billable client needs confirmation. OK_OPTION has the same value
      // as YES_OPTION, so only Yes proceeds; No or closing the prompt re-checks the box and
      // rejects the input.
      if (client.isBillable() && !isBillable) {
         int answer = JOptionPane.showConfirmDialog(this, 
               I18nSupport.getString("project.billing.nonbillablewarning"),
               getTitle(),
               JOptionPane.YES_NO_OPTION);
         if (answer != JOptionPane.OK_OPTION) {
            billableCheckBox.setSelected(true);
            return false;
         }
      }
      return super.isInputValid();
   }

   @Override
   protected void doInputAction() {
      Client client = (Client) clientComboBox.getSelectedItem();
      // A new Project is built from the form, not the one shown by initDefaults; the created date
      // and the creator are stamped here.
      Project project = new Project();
      applyFormTo(project);
      project.setCreated(new Date());
      project.setCreator(Repository.getInstance().getPerson());
      DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
      // The project is stored first; memberships are then saved for it and, when duplicating,
      // SyncUtils applies the source-based copy.
      daoAccess.getProjectDAO().addProject(client, project);
      saveMemberships(daoAccess, project);
      if (duplicateSource!=null) {
         SyncUtils.createSimilarProject(duplicateSource, project, Repository.getInstance().getDAOAccess());
      }
      Business data = Repository.getInstance().getData();
      // The counter is advanced and the business saved only when numbering is on, matching the
      // number shown by initDefaults.
      if (data.getProjectNumberingEnabled()) {
         data.incrementProjectNumberingCounter();
         data.setUpdated(new Date());
         daoAccess.getBusinessDAO().persist(data);
      }
   }

}
