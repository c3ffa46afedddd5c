/*
 * Drives the product dialogs against a repository created in a JUnit temporary folder, then
 * reopens it from disk to check what was stored rather than trusting the in-memory objects. Each
 * test builds its clients, projects and catalogue items through the DAO layer. It runs the dialogs
 * inside SwingUtilities.invokeAndWait and clicks their default button. A background thread from
 * TestRepository.answer replies to the option panes those dialogs raise, and the tests expect it
 * to record their messages. That thread is interrupted in a finally block, and the shared
 * Repository singleton is closed after every test.
 */
package com.branolio.ui.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.ui.ModalDialogs;
import com.branolio.repository.dao.DAOAccess;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Products of a project: refused without a quantity, taken from and added to the catalogue, moved to another project. */
class ProductJobsTest {

    /**
     * Closes the singleton repository the test opened, so the next test starts from its own folder
     * instead of the previous one's data.
     */
    @AfterEach
    void close() {
        Repository.getInstance().close();
    }

    @Test
    void productsAreAddedFromAndToTheCatalogueAndMoved(@TempDir File folder) throws Exception {
        // Each test gets a fresh temporary folder, so its repository starts empty apart from what
        // TestRepository itself creates.
        Repository repository = TestRepository.createAndOpen(folder);
        DAOAccess dao = repository.getDAOAccess();
        Business business = repository.getData();
        Currency usd = Currency.getInstance("USD");
        // Hosting is priced at 95.00 USD, so three units must later read as a total of 285.
        CatalogItem hosting = new CatalogItem("H1", "Hosting", "", "Unit", Money.valueOf(new BigDecimal("95.00"), usd), true);
        dao.getItemDAO().addCatalogItem(business, hosting);
        Client client = new Client("Client A");
        dao.getClientDAO().addClient(business, client);
        for (String name : new String[] {"Website", "Intranet"}) {
            Project project = new Project();
            project.setName(name);
            dao.getProjectDAO().addProject(client, project);
        }
        // Fetched by name because the loop above keeps no reference to the projects it adds.
        Project website = TestRepository.project(business, "Website");

        // Collects the message of every option pane the answerer replies to; NO_OPTION declines
        // each question.
        List<Object> asked = new ArrayList<Object>();
        Thread decliner = TestRepository.answer(JOptionPane.NO_OPTION, asked);
        try {
            // invokeAndWait runs the dialogs on the event thread and blocks until they finish, so
            // the checks after it see their effects.
            SwingUtilities.invokeAndWait(() -> {
                // The first click has an item but no quantity, so the dialog asks the no-units
                // question; declining it leaves the project without products.
                NewProductDialog create = new NewProductDialog(null, website, null);
                create.catalogItemCombo.setSelectedItem(hosting);
                create.getRootPane().getDefaultButton().doClick();
                assertTrue(website.getProducts().isEmpty());

                // With a quantity of 3 the same dialog now adds the product, and no question is
                // expected, as the single recorded message shows.
                create.quantityField.setAmount(new BigDecimal("3"));
                create.getRootPane().getDefaultButton().doClick();

                // A product with no catalogue item: 2 × 15.00 gives 30, and ticking the catalogue
                // box is expected to add a second catalogue item named after it.
                NewProductDialog uncatalogued = new NewProductDialog(null, website, null);
                uncatalogued.nameField.setText("Domain name");
                uncatalogued.priceField.setMoney(Money.valueOf(new BigDecimal("15.00"), usd));
                uncatalogued.quantityField.setAmount(new BigDecimal("2"));
                uncatalogued.addCatalogItemCheckBox.setSelected(true);
                uncatalogued.getRootPane().getDefaultButton().doClick();
            });
        } finally {
            // Interrupting in finally stops the answerer even when an assertion inside the lambda
            // throws.
            decliner.interrupt();
        }
        // Exactly one message: only the first click, the one without a quantity, raised a
        // question.
        assertEquals(List.of(I18nSupport.getString("product.message.nounitsquestion")), asked);

        business = TestRepository.reopen(folder);
        // Hosting plus the item created from the uncatalogued "Domain name" product.
        assertEquals(2, business.getCatalogItems().size());
        List<String> products = new ArrayList<String>();
        for (Product product : TestRepository.project(business, "Website").getProducts()) {
            // stripTrailingZeros and toPlainString turn 285.00 into "285" and 30.00 into "30", so
            // the comparison does not depend on scale.
            products.add(product.getName() + " " + product.getCatalogItem().getName() + " "
                    + product.getTotal().getAmount().stripTrailingZeros().toPlainString());
        }
        // Sorted in natural order because the order in which the project returns its products is
        // not relied on.
        products.sort(null);
        assertEquals(List.of("Domain name Domain name 30", "Hosting Hosting 285"), products);
        // An effectively final copy, since business is reassigned but the lambda needs a fixed
        // reference.
        Business reopened = business;
        SwingUtilities.invokeAndWait(() -> {
            List<Product> domain = new ArrayList<Product>();
            for (Product product : TestRepository.project(reopened, "Website").getProducts()) {
                if (product.getName().equals("Domain name")) {
                    domain.add(product);
                }
            }
            // Only the domain product is handed to the move dialog; its target is set through the
            // project label found in the content pane.
            MoveProductDialog move = new MoveProductDialog(null, domain, Repository.getInstance().getDAOAccess());
            ModalDialogs.projectLabel(move.getContentPane()).setProject(TestRepository.project(reopened, "Intranet"));
            move.getRootPane().getDefaultButton().doClick();
        });

        business = TestRepository.reopen(folder);
        // After another reopen, Hosting alone stays in Website and the moved product sits in
        // Intranet.
        assertEquals(1, TestRepository.project(business, "Website").getProducts().size());
        assertEquals("Domain name", TestRepository.project(business, "Intranet").getProducts().iterator().next().getName());
    }

    @Test
    void aProductFromACatalogueItemWithoutAUnitIsAdded(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        DAOAccess dao = repository.getDAOAccess();
        Business business = repository.getData();
        // A null unit is the case under test; the second item below has a unit, so the catalogue
        // is not uniform.
        CatalogItem hosting = new CatalogItem("H1", "Hosting", "", null,
                Money.valueOf(new BigDecimal("95.00"), Currency.getInstance("USD")), true);
        dao.getItemDAO().addCatalogItem(business, hosting);
        dao.getItemDAO().addCatalogItem(business, new CatalogItem("S1", "Support", "", "hour",
                Money.valueOf(new BigDecimal("60.00"), Currency.getInstance("USD")), true));
        Client client = new Client("Client A");
        dao.getClientDAO().addClient(business, client);
        Project website = new Project();
        website.setName("Website");
        dao.getProjectDAO().addProject(client, website);

        // No answerer is started: a quantity is given, so no question is expected before the
        // product is added.
        SwingUtilities.invokeAndWait(() -> {
            NewProductDialog create = new NewProductDialog(null, website, null);
            create.catalogItemCombo.setSelectedItem(hosting);
            create.quantityField.setAmount(new BigDecimal("2"));
            create.getRootPane().getDefaultButton().doClick();
        });

        business = TestRepository.reopen(folder);
        // The product survives a reopen even though its catalogue item has no unit.
        assertEquals(1, TestRepository.project(business, "Website").getProducts().size());
    }

    @Test
    void aNameOverTheLimitIsRefused(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        Client client = new Client("Client A");
        repository.getDAOAccess().getClientDAO().addClient(repository.getData(), client);
        Project website = new Project();
        website.setName("Website");
        repository.getDAOAccess().getProjectDAO().addProject(client, website);

        List<Object> shown = new ArrayList<Object>();
        // OK_OPTION dismisses the message the dialog shows when it refuses the name.
        Thread closer = TestRepository.answer(JOptionPane.OK_OPTION, shown);
        try {
            SwingUtilities.invokeAndWait(() -> {
                NewProductDialog create = new NewProductDialog(null, website, null);
                // A 256-character name, one past the length this test expects to be refused.
                create.nameField.setText("n".repeat(256));
                create.quantityField.setAmount(BigDecimal.ONE);
                create.getRootPane().getDefaultButton().doClick();
            });
        } finally {
            closer.interrupt();
        }
        // Exactly one message, the refusal, and the in-memory project gained no product.
        assertEquals(1, shown.size());
        assertTrue(website.getProducts().isEmpty());
    }
}
