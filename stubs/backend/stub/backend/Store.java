/*
 * Keeps every record in memory: one customer, outlets with their priced products, vehicles,
 * drivers, indents, alerts and statement entries. The constructor seeds them, with all dates
 * counted from the current day. Helper methods issue and consume one-time codes and mark pending
 * indents as expired once their fill date has passed. The view methods turn records into ordered
 * maps with snake_case keys, money formatted to two decimals and statement balances prefixed Dr or
 * Cr.
 */
package stub.backend;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * In-memory state of the backend stand-in (see BackendServer): the records, the seed data and
 * the JSON shape each record is sent in. Not thread-safe: BackendServer serialises all access.
 */
final class Store {

    static final String BILL_URL = "https://backend.example/storage/bills/";

    static final class Customer {
        int id;
        String username, password, first, last, business, email, mobile, contact, address, pincode, callType, notificationToken;
    }

    static final class Product {
        int id;
        String name;
        double price;
    }

    static final class Outlet {
        int id;
        String name, address, omc, type, subscription;
        double lat, lng;
        boolean connected, active = true, blacklisted;
        final List<Product> products = new ArrayList<>();
    }

    static final class Vehicle {
        int id;
        String number, type, brand = "", model = "", tank = "", mileage, product = "";
    }

    static final class Driver {
        int id;
        String first, last, mobile, licence = "";

        String fullName() {
            return (first + " " + last).trim();
        }
    }

    /** What an indent and an alert share: who, what and how much. */
    static class Order {
        int id, outletId, vehicleId, productId;
        Integer driverId;
        String vehicleNumber, driver = "", driverMobile = "", product, fillType, fillDate;
        double amount, litre;
        boolean editable;
    }

    static final class Indent extends Order {
        String number, indentDate, status, snapBill = "", errorMessage = "", currentMileage = "", avgMileage = "";
        double oldLitreAmount, price;
        int errorStatus;
    }

    static final class Alert extends Order {
        int interval;
    }

    static final class Entry {
        int id, outletId;
        String type, date, receipt = "", indentNumber = "", vehicle = "", driver = "", product = "", indentType = "",
                snapBill = "", remark = "";
        double amount;
    }

    final SecureRandom random = new SecureRandom();
    final Customer customer = new Customer();
    final Map<Integer, Outlet> outlets = new LinkedHashMap<>();
    final List<Vehicle> vehicles = new ArrayList<>();
    final List<Driver> drivers = new ArrayList<>();
    final List<Indent> indents = new ArrayList<>();
    final List<Alert> alerts = new ArrayList<>();
    final List<Entry> entries = new ArrayList<>();
    final List<String> vehicleTypes = Arrays.asList("Truck", "Bus", "Car", "Tanker", "Tractor", "JCB", "Generator");
    final Set<String> tokens = new HashSet<>();
    /** Outstanding one-time codes by purpose ("action", "email:<address>", "mobile:<number>", "register:<mobile>"). */
    final Map<String, String> otps = new HashMap<>();
    final List<Map<String, Object>> registrations = new ArrayList<>();
    String lastOtp, mobileChangeToken;
    int latestVersionCode = 19;
    String latestVersionName = "1.9";
    boolean forceUpdate;
    int nextId = 100, nextIndentNumber = 1007;

    Store() {
        seed();
    }

    // ---------------------------------------------------------------- helpers

    static LocalDate today() {
        return LocalDate.now();
    }

    static String day(int offset) {
        return today().plusDays(offset).toString();
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String balance(double v) {
        DecimalFormat f = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return (v >= 0 ? "Dr " : "Cr ") + f.format(Math.abs(v));
    }

    String randomCode() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    String randomToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40; i++) sb.append("0123456789abcdef".charAt(random.nextInt(16)));
        return sb.toString();
    }

    /** Issues a fresh code for a purpose, as an SMS would carry it. */
    String issueOtp(String purpose) {
        lastOtp = randomCode();
        otps.put(purpose, lastOtp);
        return lastOtp;
    }

    /** True, and the code is used up, when it is the one last issued for the purpose. */
    boolean useOtp(String purpose, String code) {
        String expected = otps.get(purpose);
        if (expected == null || !expected.equals(code)) return false;
        otps.remove(purpose);
        return true;
    }

    /** A pending indent whose fill date has passed is expired. */
    void expireIndents() {
        for (Indent i : indents) {
            if (i.status.equals("pending") && LocalDate.parse(i.fillDate).isBefore(today())) i.status = "expired";
        }
    }

    Vehicle vehicle(int id) {
        return vehicles.stream().filter(v -> v.id == id).findFirst().orElse(null);
    }

    Driver driver(int id) {
        return drivers.stream().filter(d -> d.id == id).findFirst().orElse(null);
    }

    static Product product(Outlet o, int id) {
        return o.products.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- JSON views

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    Map<String, Object> user() {
        Customer c = customer;
        List<Object> mine = new ArrayList<>(), black = new ArrayList<>();
        for (Outlet o : outlets.values()) {
            if (!o.connected) continue;
            mine.add(map("id", o.id, "name", o.name, "address", o.address, "omc", o.omc, "type", o.type,
                    "subscription_type", o.subscription));
            if (o.blacklisted) black.add(map("id", o.id, "name", o.name));
        }
        return map("id", c.id, "username", c.username, "first_name", c.first, "last_name", c.last, "business", c.business,
                "email", c.email, "mobile", c.mobile, "contact", c.contact, "address", c.address, "pincode", c.pincode,
                "role", List.of("credit-customer"), "formatted_role", "Credit Customer",
                "notification_token", c.notificationToken, "credit_customer_outlet", map("data", mine), "blacklisted", black);
    }

    static Map<String, Object> json(Vehicle v) {
        return map("id", v.id, "vehicle_number", v.number, "vehicle_type", v.type, "brand", v.brand, "vehicle_model", v.model,
                "tank_capacity", v.tank, "mileage", v.mileage, "product", v.product);
    }

    static Map<String, Object> json(Driver d) {
        return map("id", d.id, "first_name", d.first, "last_name", d.last, "full_name", d.fullName(), "mobile", d.mobile,
                "licence_number", d.licence);
    }

    private static Map<String, Object> order(Order o) {
        return map("id", o.id, "outlet_id", o.outletId, "vehicle_id", o.vehicleId, "vehicle_number", o.vehicleNumber,
                "driver_id", o.driverId, "product_id", o.productId, "product", o.product, "fill_type", o.fillType,
                "fill_date", o.fillDate, "amount", money(o.amount), "litre", money(o.litre), "is_editable", o.editable);
    }

    static Map<String, Object> json(Indent i) {
        Map<String, Object> m = order(i);
        m.put("indent_number", i.number);
        m.put("driver", i.driver);
        m.put("driver_mobile", i.driverMobile);
        m.put("date_of_indent", i.indentDate);
        m.put("old_litre_amount", money(i.oldLitreAmount));
        m.put("price", money(i.price));
        m.put("status", i.status);
        m.put("show_edit", i.status.equals("pending"));
        m.put("snap_bill_url", i.snapBill);
        m.put("error_status", i.errorStatus);
        m.put("error_message", i.errorMessage);
        m.put("current_mileage", i.currentMileage);
        m.put("mileage", i.avgMileage);
        return m;
    }

    static Map<String, Object> json(Alert a) {
        Map<String, Object> m = order(a);
        m.put("driver_name", a.driver);
        m.put("driver_mobile", a.driverMobile);
        m.put("filling_interval", String.valueOf(a.interval));
        m.put("remaining_days", String.valueOf(remainingDays(a)));
        return m;
    }

    /** Days to the next fill: to the fill date, or after it to the next multiple of the interval. */
    static long remainingDays(Alert a) {
        long since = ChronoUnit.DAYS.between(LocalDate.parse(a.fillDate), today());
        return since <= 0 ? -since : (a.interval - since % a.interval) % a.interval;
    }

    static Map<String, Object> mapOutlet(Outlet o) {
        return map("id", o.id, "name", o.name, "address", o.address, "action", o.connected ? "disconnect" : "connect",
                "omc", o.omc, "latitude", o.lat, "longitude", o.lng);
    }

    /** The outlet's statement rows, oldest first, each with the running balance (debits less credits). */
    List<Map<String, Object>> statement(int outletId) {
        List<Entry> rows = new ArrayList<>();
        for (Entry e : entries) if (e.outletId == outletId) rows.add(e);
        rows.sort(Comparator.comparing((Entry e) -> e.date).thenComparingInt(e -> e.id));
        List<Map<String, Object>> out = new ArrayList<>();
        double run = 0;
        for (Entry e : rows) {
            run += e.type.equals("debit") ? e.amount : -e.amount;
            out.add(map("id", e.id, "type", e.type, "amount", money(e.amount), "balance", balance(run),
                    "receipt_number", e.receipt, "indent_number", e.indentNumber, "vehicle_number", e.vehicle,
                    "date", e.date, "driver", e.driver, "product", e.product, "indent_type", e.indentType,
                    "snap_bill_url", e.snapBill, "remark", e.remark));
        }
        return out;
    }

    double outstanding(int outletId) {
        double run = 0;
        for (Entry e : entries) if (e.outletId == outletId) run += e.type.equals("debit") ? e.amount : -e.amount;
        return run;
    }

    // ---------------------------------------------------------------- seed

    private void seed() {
        Customer c = customer;
        c.id = 101;
        c.username = "demo";
        c.password = "demo123";
        c.first = "Ravi";
        c.last = "Kumar";
        c.business = "Kumar Logistics";
        c.email = "ravi.kumar@example.com";
        c.mobile = "9876543210";
        c.contact = "9123456780";
        c.address = "12 MG Road, Bengaluru";
        c.pincode = "560001";
        c.callType = "otp";
        c.notificationToken = "ntf-" + randomToken().substring(0, 16);

        outlet(1, "Highway Fuels", "NH 48, Tumakuru Road, Bengaluru", "IOCL", "e-indent", "premium", 13.0359, 77.5200, true,
                11, "Petrol", 102.86, 12, "Diesel", 88.94, 13, "Power Petrol", 110.20);
        outlet(2, "City Petro Point", "Hosur Road, Bengaluru", "BPCL", "manual", "free", 12.9170, 77.6230, true,
                21, "Petrol", 103.10, 22, "Diesel", 89.20);
        outlet(3, "Green Energy Station", "Outer Ring Road, Marathahalli", "HPCL", "e-indent", "premium", 12.9569, 77.7011, false,
                31, "Diesel", 89.05, 32, "CNG", 85.00);
        outlet(4, "Airport Fuel Hub", "Bellary Road, Devanahalli", "IOCL", "e-indent", "free", 13.2437, 77.7120, false,
                41, "Petrol", 102.90, 42, "Diesel", 88.90);

        vehicle(1, "KA01AB1234", "Truck", "TATA", "SIGNA 4825", "300.00", "4.50", "Diesel");
        vehicle(2, "KA02CD5678", "Bus", "ASHOK LEYLAND", "VIKING", "200.00", "5.20", "Diesel");
        vehicle(3, "KA03EF9012", "Car", "MARUTI", "CIAZ", "43.00", "18.00", "Petrol");
        vehicle(4, "DGSET01", "Generator", "KIRLOSKAR", "", "", "2.00", "Diesel");

        driver(1, "Suresh", "Babu", "9000000001", "KA0120110012345");
        driver(2, "Manjunath", "Gowda", "9000000002", "KA0520150054321");
        driver(3, "Imran", "Khan", "9000000003", "");

        Indent i;
        indent(1, 1, "IND-1001", 1, 1, 12, "amount", 5000, 0, 1, "pending").editable = true;
        indent(2, 1, "IND-1002", 3, null, 11, "litre", 0, 20, 2, "pending");
        i = indent(3, 1, "IND-1003", 2, 2, 12, "full_tank", 13341, 150, -5, "filled");
        i.snapBill = BILL_URL + "IND-1003.png";
        i.errorStatus = 2;
        i.errorMessage = "Mileage is below the vehicle's average.";
        i.currentMileage = "4.80";
        i.avgMileage = "5.20";
        i = indent(4, 1, "IND-1004", 1, 1, 12, "amount", 4000, 44.97, -4, "filled");
        i.oldLitreAmount = 4500;
        indent(5, 1, "IND-1005", 3, 3, 11, "litre", 0, 25, -3, "pending"); // expires on the first read
        indent(6, 1, "IND-1006", 2, 2, 12, "amount", 3000, 0, -1, "deleted");
        indent(7, 2, "IND-2001", 1, 1, 22, "litre", 2676, 30, -6, "filled");

        alert(1, 1, 1, 1, 12, "amount", 5000, 0, 3, 7).editable = true;
        alert(2, 1, 2, 2, 12, "full_tank", 0, 0, -2, 10);
        alert(3, 2, 3, null, 21, "litre", 0, 20, 5, 15);

        for (int k = 1; k <= 9; k++) { // older history at outlet 1: each manual fill paid by the next receipt
            Vehicle v = vehicles.get(k % 3);
            Driver d = drivers.get(k % 3);
            manual(entry(100 + 2 * k, 1, "debit", 2500 + 250 * k, -30 - 6 * k, "", "MAN-03" + (10 + k), "Manual slip"), v, d);
            entry(101 + 2 * k, 1, "credit", 2500 + 250 * k, -27 - 6 * k, "RCPT-49" + (10 + k), null, "Cash");
        }
        entry(1, 1, "credit", 20000, -30, "RCPT-5001", null, "Advance paid by NEFT");
        manual(entry(2, 1, "debit", 8894, -12, "", "MAN-0456", "Manual slip"), vehicles.get(1), drivers.get(1));
        entry(3, 1, "debit", 13341, -5, "", "IND-1003", "");
        entry(4, 1, "debit", 4000, -4, "", "IND-1004", "");
        entry(5, 1, "credit", 5000, -2, "RCPT-5002", null, "Cheque 004512");
        entry(6, 2, "credit", 5000, -15, "RCPT-6001", null, "Cash");
        entry(7, 2, "debit", 2676, -6, "", "IND-2001", "");
    }

    private static void manual(Entry e, Vehicle v, Driver d) {
        e.vehicle = v.number;
        e.driver = d.fullName();
        e.product = v.product;
        e.indentType = "manual";
    }

    private void outlet(int id, String name, String address, String omc, String type, String subscription, double lat, double lng,
                        boolean connected, Object... products) {
        Outlet o = new Outlet();
        o.id = id;
        o.name = name;
        o.address = address;
        o.omc = omc;
        o.type = type;
        o.subscription = subscription;
        o.lat = lat;
        o.lng = lng;
        o.connected = connected;
        for (int k = 0; k < products.length; k += 3) {
            Product p = new Product();
            p.id = (Integer) products[k];
            p.name = (String) products[k + 1];
            p.price = (Double) products[k + 2];
            o.products.add(p);
        }
        outlets.put(id, o);
    }

    private void vehicle(int id, String number, String type, String brand, String model, String tank, String mileage, String product) {
        Vehicle v = new Vehicle();
        v.id = id;
        v.number = number;
        v.type = type;
        v.brand = brand;
        v.model = model;
        v.tank = tank;
        v.mileage = mileage;
        v.product = product;
        vehicles.add(v);
    }

    private void driver(int id, String first, String last, String mobile, String licence) {
        Driver d = new Driver();
        d.id = id;
        d.first = first;
        d.last = last;
        d.mobile = mobile;
        d.licence = licence;
        drivers.add(d);
    }

    /** Fills the shared part of an indent or alert from the records it names. */
    void fill(Order o, Outlet outlet, Vehicle v, Driver d, Product p) {
        o.outletId = outlet.id;
        o.vehicleId = v.id;
        o.vehicleNumber = v.number;
        o.driverId = d == null ? null : d.id;
        o.driver = d == null ? "" : d.fullName();
        o.driverMobile = d == null ? "" : d.mobile;
        o.productId = p.id;
        o.product = p.name;
    }

    private Indent indent(int id, int outletId, String number, int vehicleId, Integer driverId, int productId, String fillType,
                          double amount, double litre, int dayOffset, String status) {
        Indent i = new Indent();
        Outlet o = outlets.get(outletId);
        fill(i, o, vehicle(vehicleId), driverId == null ? null : driver(driverId), product(o, productId));
        i.id = id;
        i.number = number;
        i.fillType = fillType;
        i.amount = amount;
        i.litre = litre;
        i.fillDate = day(dayOffset);
        i.indentDate = day(Math.min(dayOffset, 0) - 1);
        i.status = status;
        i.price = product(o, productId).price;
        indents.add(i);
        return i;
    }

    private Alert alert(int id, int outletId, int vehicleId, Integer driverId, int productId, String fillType, double amount,
                        double litre, int dayOffset, int interval) {
        Alert a = new Alert();
        Outlet o = outlets.get(outletId);
        fill(a, o, vehicle(vehicleId), driverId == null ? null : driver(driverId), product(o, productId));
        a.id = id;
        a.fillType = fillType;
        a.amount = amount;
        a.litre = litre;
        a.fillDate = day(dayOffset);
        a.interval = interval;
        alerts.add(a);
        return a;
    }

    /** A statement entry; a debit for an indent copies the indent's vehicle, driver, product and bill. */
    private Entry entry(int id, int outletId, String type, double amount, int dayOffset, String receipt, String indentNumber,
                        String remark) {
        Entry e = new Entry();
        e.id = id;
        e.outletId = outletId;
        e.type = type;
        e.amount = amount;
        e.date = day(dayOffset);
        e.receipt = receipt;
        e.remark = remark;
        if (indentNumber != null) {
            e.indentNumber = indentNumber;
            for (Indent i : indents) {
                if (!i.number.equals(indentNumber)) continue;
                e.vehicle = i.vehicleNumber;
                e.driver = i.driver;
                e.product = i.product;
                e.snapBill = i.snapBill;
                e.indentType = outlets.get(outletId).type;
            }
        }
        entries.add(e);
        return e;
    }
}
