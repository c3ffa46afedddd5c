/*
 * Builds the map-based models that templates render. Each getModel overload returns a new HashMap
 * with a "business" entry plus its subject under a fixed key. The invoice and payment models also
 * add "client", "invoice" (an InvoiceWrapper) and "contract", all derived from one invoice; for a
 * payment, that invoice is payment.getInvoice(). Business and client data are copied field by
 * field into plain maps, so templates see a fixed set of keys rather than the domain objects.
 */
package com.branolio.template;

import com.branolio.common.money.MoneyBag;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.ExpensesReport;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.data.ProjectsReport;
import com.branolio.data.SalesReport;
import com.branolio.data.TasksReport;
import com.branolio.data.TimeReport;
import com.branolio.data.TripsReport;

import java.util.HashMap;
import java.util.Map;

public final class Models {

    /**
     * The business is reached through the invoice's client, so the invoice needs a client and that
     * client a business.
     */
    public static Object getModel(final Invoice invoice) {
        final Map<String, Object> model = new HashMap<>();
        model.put("business", businessMap(invoice.getClient().getBusiness()));
        model.put("client", clientMap(invoice));
        model.put("invoice", new InvoiceWrapper(invoice));
        model.put("contract", contractMap(invoice));
        return model;
    }

    /**
     * Uses the invoice the payment belongs to for the business, client, invoice and contract
     * entries, and adds the payment object itself unwrapped.
     */
    public static Object getModel(final Payment payment) {
        final Map<String, Object> model = new HashMap<>();
        model.put("business", businessMap(payment.getInvoice().getClient().getBusiness()));
        model.put("client", clientMap(payment.getInvoice()));
        model.put("invoice", new InvoiceWrapper(payment.getInvoice()));
        model.put("payment", payment);
        model.put("contract", contractMap(payment.getInvoice()));
        return model;
    }

    /**
     * Report models hold only the business map and the report object, placed unwrapped under a
     * lowercase key such as "projectsreport".
     */
    public static Object getModel(final ProjectsReport projectsReport, final Business business) {
        final Map<String, Object> model = new HashMap<>();
        model.put("business", businessMap(business));
        model.put("projectsreport", projectsReport);
        return model;
    }

    public static Object getModel(final TimeReport timeReport, final Business business) {
        final Map<String, Object> model = new HashMap<>();
        model.put("business", businessMap(business));
        model.put("timereport", timeReport);
        return model;
    }

    public static Object getModel(final TasksReport tasksReport, final Business business) {
        final Map<String, Object> model = new HashMap<>();
        model.put("business", businessMap(business));
        model.put("tasksreport", tasksReport);
        return model;
    }

    public static Object getModel(final ExpensesReport expensesReport, final Business business) {
        final Map<String, Object> model = new HashMap<>();
        model.put("business", businessMap(business));
        model.put("expensesreport", expensesReport);
        return model;
    }

    public static Object getModel(final TripsReport tripsReport, final Business business) {
        final Map<String, Object> model = new HashMap<>();
        model.put("business", businessMap(business));
        model.put("tripsreport", tripsReport);
        return model;
    }

    public static Object getModel(final SalesReport salesReport, final Business business) {
        final Map<String, Object> model = new HashMap<>();
        model.put("business", businessMap(business));
        model.put("salesreport", salesReport);
        return model;
    }

    /**
     * Keys mostly mirror the getter names; "taxLiable" is the exception and takes its value from
     * isTaxesEnabled.
     */
    private static Map<String, Object> businessMap(final Business business) {
        final Map<String, Object> businessMap = new HashMap<>();
        businessMap.put("name", business.getName());
        businessMap.put("code", business.getCode());
        businessMap.put("attention", business.getAttention());
        businessMap.put("address", business.getAddress());
        businessMap.put("city", business.getCity());
        businessMap.put("state", business.getState());
        businessMap.put("zip", business.getZip());
        businessMap.put("country", business.getCountry());
        businessMap.put("phone", business.getPhone());
        businessMap.put("mobile", business.getMobile());
        businessMap.put("fax", business.getFax());
        businessMap.put("email", business.getEmail());
        businessMap.put("other", business.getOther());
        businessMap.put("website", business.getWebsite());
        businessMap.put("taxNumber", business.getTaxNumber());
        businessMap.put("businessNumber", business.getBusinessNumber());
        businessMap.put("otherNumber", business.getOtherNumber());
        businessMap.put("taxLiable", business.isTaxesEnabled());
        return businessMap;
    }

    /**
     * Takes the invoice rather than the client, because the attention override and the balance of
     * other invoices depend on which invoice is being rendered.
     */
    private static Map<String, Object> clientMap(final Invoice invoice) {
        final Client client = invoice.getClient();
        final Map<String, Object> clientMap = new HashMap<>();
        clientMap.put("name", client.getName());
        clientMap.put("code", client.getCode());
        clientMap.put("address", client.getAddress());
        clientMap.put("city", client.getCity());
        clientMap.put("state", client.getState());
        clientMap.put("zip", client.getZip());
        clientMap.put("country", client.getCountry());
        clientMap.put("phone", client.getPhone());
        clientMap.put("mobile", client.getMobile());
        clientMap.put("fax", client.getFax());
        clientMap.put("email", client.getEmail());
        clientMap.put("other", client.getOther());
        clientMap.put("website", client.getWebsite());
        clientMap.put("taxNumber", client.getTaxNumber());
        clientMap.put("businessNumber", client.getBusinessNumber());
        clientMap.put("otherNumber", client.getOtherNumber());
        clientMap.put("invoices", client.getInvoices());
        clientMap.put("openInvoices", client.getOpenInvoices());
        clientMap.put("balance", client.getBalance());
        clientMap.put("depositsBalance", client.getDepositsBalance());
        clientMap.put("deposits", client.getDeposits());
        // Adds the balance of every client invoice except the one being rendered, compared with
        // equals. For example, invoices A with balance 100 and B with balance 50, rendering A, put
        // only B's 50 in the bag.
        final MoneyBag otherInvoicesBalance = new MoneyBag();
        for (final Invoice ei : client.getInvoices()) {
            if (!ei.equals(invoice)) {
                otherInvoicesBalance.add(ei.getBalance());
            }
        }
        clientMap.put("otherInvoicesBalance", otherInvoicesBalance);
        // An attention set on the invoice overrides the client's; when it is null the client's
        // attention is used.
        if (invoice.getAttention() == null) {
            clientMap.put("attention", client.getAttention());
        } else {
            clientMap.put("attention", invoice.getAttention());
        }
        return clientMap;
    }

    private static Map<String, Object> contractMap(final Invoice invoice) {
        final Map<String, Object> contractMap = new HashMap<>();
        contractMap.put("number", invoice.getContractNumber());
        contractMap.put("reference", invoice.getReference());
        // "clientNumber" carries the same value as "reference", since both read
        // invoice.getReference().
        contractMap.put("clientNumber", invoice.getReference());
        return contractMap;
    }
}
