package stub.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import stub.backend.BackendServer.ApiError;
import stub.backend.BackendServer.Req;
import stub.backend.BackendServer.Route;
import stub.backend.Store.Alert;
import stub.backend.Store.Driver;
import stub.backend.Store.Indent;
import stub.backend.Store.Outlet;
import stub.backend.Store.Product;
import stub.backend.Store.Vehicle;

import static stub.backend.Store.map;

/**
 * The backend stand-in's routes (full paths, as the app's base URLs plus FuelwareAPI's relative
 * paths produce them) and the rules behind each.
 */
final class Api {

    private static final String V1 = "/api/v1", CC = V1 + "/outlet/credit-customer", OUTLET = CC + "/(\\d+)";
    private static final Pattern MOBILE = Pattern.compile("\\d{10}"), PINCODE = Pattern.compile("\\d{6}"),
            EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), PAN = Pattern.compile("[A-Z]{5}\\d{4}[A-Z]");
    private static final DateTimeFormatter LOOSE_DATE = DateTimeFormatter.ofPattern("yyyy-M-d");

    static final List<Route> ROUTES = List.of(
            new Route("POST", V1 + "/common/login", false, Api::login),
            new Route("POST", V1 + "/common/credit-customer-registration", false, Api::register),
            new Route("GET", "/storage/bills/([\\w.-]+)\\.png", false, Api::bill),
            new Route("GET", V1 + "/common/user", true, (s, r) -> ok("", s.user())),
            new Route("POST", V1 + "/common/android-version", true, Api::version),
            new Route("POST", V1 + "/common/otp", true, Api::requestOtp),
            new Route("POST", V1 + "/common/update-password", true, Api::updatePassword),
            new Route("GET", CC + "/connect", true,
                    (s, r) -> ok("", s.outlets.values().stream().map(Store::mapOutlet).collect(Collectors.toList()))),
            new Route("POST", CC + "/connect", true, Api::connect),
            new Route("GET", OUTLET + "/type", true, Api::outletType),
            new Route("GET", OUTLET + "/product", true, (s, r) -> ok("", outlet(s, r).products.stream()
                    .map(p -> map("id", p.id, "product", p.name, "price", Store.money(p.price))).collect(Collectors.toList()))),
            new Route("GET", OUTLET + "/account-statement", true, Api::statement),
            new Route("GET", OUTLET + "/indent", true, Api::indents),
            new Route("POST", OUTLET + "/indent", true, Api::createIndent),
            new Route("PUT", OUTLET + "/indent/(\\d+)", true, Api::updateIndent),
            new Route("DELETE", OUTLET + "/indent/(\\d+)", true, Api::deleteIndent),
            new Route("GET", OUTLET + "/alert", true, (s, r) -> ok("", alertsOf(s, outlet(s, r)))),
            new Route("POST", OUTLET + "/alert", true, Api::saveAlert),
            new Route("PUT", OUTLET + "/alert/(\\d+)", true, Api::saveAlert),
            new Route("DELETE", OUTLET + "/alert/(\\d+)", true, Api::deleteAlert),
            new Route("GET", CC + "/vehicle", true,
                    (s, r) -> ok("", s.vehicles.stream().map(Store::json).collect(Collectors.toList()))),
            new Route("POST", CC + "/vehicle", true, Api::saveVehicle),
            new Route("PUT", CC + "/vehicle/(\\d+)", true, Api::saveVehicle),
            new Route("DELETE", CC + "/vehicle/(\\d+)", true, Api::deleteVehicle),
            new Route("GET", CC + "/vehicle-types", true, (s, r) -> ok("", s.vehicleTypes)),
            new Route("GET", CC + "/driver", true,
                    (s, r) -> ok("", s.drivers.stream().map(Store::json).collect(Collectors.toList()))),
            new Route("POST", CC + "/driver", true, Api::saveDriver),
            new Route("PUT", CC + "/driver/(\\d+)", true, Api::saveDriver),
            new Route("DELETE", CC + "/driver/(\\d+)", true, Api::deleteDriver),
            new Route("GET", CC + "/setting", true, (s, r) -> ok("", map("call_type", s.customer.callType))),
            new Route("POST", CC + "/setting/call-type", true, Api::setCallType),
            new Route("PUT", CC + "/profile/personal", true, Api::updatePersonal),
            new Route("POST", CC + "/profile/verify-email", true, Api::verifyEmail),
            new Route("PUT", CC + "/profile/email", true, Api::updateEmail),
            new Route("POST", CC + "/profile/otp-verification", true, Api::verifyActionOtp),
            new Route("POST", CC + "/profile/verify-mobile", true, Api::verifyMobile),
            new Route("PUT", CC + "/profile/mobile", true, Api::updateMobile),
            new Route("PUT", CC + "/profile/contact", true, Api::updateContact),
            new Route("PUT", CC + "/profile/remove-contact", true, Api::removeContact));

    private Api() {
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> ok(String message, Object data) {
        return map("success", true, "message", message, "data", data);
    }

    /** Field errors of one request; check() refuses it with 422 when there are any. */
    static final class Errors {
        final Map<String, List<String>> map = new LinkedHashMap<>();

        void add(String field, String message) {
            map.computeIfAbsent(field, k -> new ArrayList<>()).add(message);
        }

        String required(Req r, String field) {
            String v = r.s(field);
            if (v.isEmpty()) add(field, "The " + field.replace('_', ' ') + " field is required.");
            return v;
        }

        /** A required value that must match a pattern. */
        String format(Req r, String field, Pattern p, String rule) {
            String v = required(r, field);
            if (!v.isEmpty() && !p.matcher(v).matches()) add(field, "The " + field.replace('_', ' ') + " " + rule + ".");
            return v;
        }

        double number(Req r, String field, double min, double max) {
            String v = required(r, field);
            Double d = parseDouble(v);
            if (!v.isEmpty() && (d == null || d < min || d > max)) {
                add(field, "The " + field.replace('_', ' ') + " must be a number between " + plain(min) + " and " + plain(max) + ".");
            }
            return d == null ? 0 : d;
        }

        void check() {
            if (!map.isEmpty()) throw new ApiError(422, map.values().iterator().next().get(0), map);
        }
    }

    static Double parseDouble(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int parseInt(String v) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String plain(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    private static LocalDate parseDate(String v) {
        try {
            return LocalDate.parse(v, LOOSE_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static void otp(Store s, String purpose, Req r) {
        if (!s.useOtp(purpose, r.s("otp"))) {
            throw new ApiError(422, "The OTP is invalid or has expired.", Map.of("otp", List.of("The OTP is invalid or has expired.")));
        }
    }

    /** The outlet named in the path, which the customer must be connected to. */
    private static Outlet outlet(Store s, Req r) {
        Outlet o = s.outlets.get(r.pathInt(1));
        if (o == null) throw new ApiError(404, "Outlet not found.");
        if (!o.connected) throw new ApiError(403, "You are not connected to this outlet.");
        return o;
    }

    private static List<Map<String, Object>> alertsOf(Store s, Outlet o) {
        return s.alerts.stream().filter(a -> a.outletId == o.id).map(Store::json).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- account

    static Object login(Store s, Req r) {
        Errors e = new Errors();
        String user = e.required(r, "username"), pass = e.required(r, "password");
        e.check();
        if (!user.equals(s.customer.username) || !pass.equals(s.customer.password)) {
            throw new ApiError(401, "Invalid username or password");
        }
        String token = s.randomToken();
        s.tokens.add(token);
        return ok("Login successful", map("token", token, "token_type", "Bearer"));
    }

    /** type "validate" checks the form and texts an OTP to its mobile; "save" checks the OTP too and stores the registration. */
    static Object register(Store s, Req r) {
        String type = r.s("type");
        Errors e = new Errors();
        e.required(r, "business");
        e.required(r, "first_name");
        String mobile = e.format(r, "mobile", MOBILE, "must be 10 digits");
        String email = e.format(r, "email", EMAIL, "must be a valid email address");
        String pan = e.format(r, "pan", PAN, "must be a valid PAN");
        e.required(r, "address");
        String gst = r.s("gst"), contact = r.s("contact"), aadhaar = r.s("aadhaar"), pincode = r.s("pincode");
        if (!type.equals("validate") && !type.equals("save")) e.add("type", "The selected type is invalid.");
        if (mobile.equals(s.customer.mobile) || s.registrations.stream().anyMatch(g -> mobile.equals(g.get("mobile")))) {
            e.add("mobile", "The mobile has already been taken.");
        }
        if (email.equalsIgnoreCase(s.customer.email) || s.registrations.stream().anyMatch(g -> email.equalsIgnoreCase((String) g.get("email")))) {
            e.add("email", "The email has already been taken.");
        }
        if (!contact.isEmpty() && !MOBILE.matcher(contact).matches()) e.add("contact", "The contact must be 10 digits.");
        if (!aadhaar.isEmpty() && !aadhaar.matches("\\d{12}")) e.add("aadhaar", "The aadhaar must be 12 digits.");
        if (!gst.isEmpty() && !(gst.length() == 15 && gst.substring(2, 12).equals(pan) && gst.matches("\\d{2}[A-Z0-9]{13}"))) {
            e.add("gst", "The gst must be a valid GSTIN for the PAN.");
        }
        if (!pincode.isEmpty() && !PINCODE.matcher(pincode).matches()) e.add("pincode", "The pincode must be 6 digits.");
        e.check();
        if (type.equals("validate")) {
            s.issueOtp("register:" + mobile);
            return ok("OTP sent to " + mobile, null);
        }
        otp(s, "register:" + mobile, r);
        Map<String, Object> reg = map("id", ++s.nextId);
        for (String k : new String[]{"business", "first_name", "last_name", "mobile", "contact", "aadhaar", "email", "pan", "gst", "uin", "address", "pincode"}) {
            reg.put(k, r.s(k));
        }
        s.registrations.add(reg);
        return ok("Registration successful", reg);
    }

    static Object version(Store s, Req r) {
        boolean newer = parseInt(r.s("app_version_code")) < s.latestVersionCode;
        return ok("", map("is_new_version_available", newer, "version", map("version_name", s.latestVersionName,
                "version_code", s.latestVersionCode, "store_url", "https://play.google.com/store/apps", "force_update_required", s.forceUpdate)));
    }

    static Object requestOtp(Store s, Req r) {
        s.issueOtp("action");
        return ok("OTP sent to your primary mobile ******" + s.customer.mobile.substring(6), null);
    }

    static Object updatePassword(Store s, Req r) {
        Errors e = new Errors();
        String old = e.required(r, "old_password");
        if (!old.isEmpty() && !old.equals(s.customer.password)) e.add("old_password", "Current password is incorrect");
        String fresh = e.required(r, "new_password");
        if (!fresh.isEmpty() && fresh.length() < 6) e.add("new_password", "The new password must be at least 6 characters.");
        if (!fresh.equals(r.s("new_password_confirmation"))) {
            e.add("new_password_confirmation", "The new password confirmation does not match.");
        }
        e.check();
        s.customer.password = fresh;
        return ok("Password changed successfully", null);
    }

    static Object connect(Store s, Req r) {
        Errors e = new Errors();
        String id = e.required(r, "outlet_id"), action = r.s("action");
        if (!action.equals("connect") && !action.equals("disconnect")) e.add("action", "The selected action is invalid.");
        e.check();
        Outlet o = s.outlets.get(parseInt(id));
        if (o == null) throw new ApiError(404, "Outlet not found.");
        boolean connect = action.equals("connect");
        if (o.connected == connect) {
            throw new ApiError(409, connect ? "You are already connected to this outlet." : "You are not connected to this outlet.");
        }
        o.connected = connect;
        return ok(connect ? "Outlet connected successfully" : "Outlet disconnected successfully", Store.mapOutlet(o));
    }

    // ---------------------------------------------------------------- outlet, statement

    static Object outletType(Store s, Req r) {
        Outlet o = outlet(s, r);
        String message = o.blacklisted ? "Your account is blacklisted at " + o.name + ". Please contact the outlet."
                : !o.active ? "Your account at " + o.name + " is not active yet. Please contact the outlet."
                : o.type.equals("manual") ? o.name + " accepts manual indents only." : "";
        long alerts = s.alerts.stream().filter(a -> a.outletId == o.id).count();
        return ok("", map("id", o.id, "name", o.name, "type", o.type, "is_active", o.active, "is_blacklisted", o.blacklisted,
                "message", message, "total_alert", alerts));
    }

    /** Rows filtered by type, date range and search; newest first unless sort_order=asc; paged when paginate=true. */
    static Object statement(Store s, Req r) {
        Outlet o = outlet(s, r);
        boolean credit = !r.q("credit").equals("false"), debit = !r.q("debit").equals("false");
        if (!credit && !debit) credit = debit = true;
        Errors e = new Errors();
        LocalDate from = parseDate(r.q("date_from")), to = parseDate(r.q("date_to"));
        if (from == null && !r.q("date_from").isEmpty()) e.add("date_from", "The date from is not a valid date.");
        if (to == null && !r.q("date_to").isEmpty()) e.add("date_to", "The date to is not a valid date.");
        e.check();
        String search = r.q("search").toLowerCase();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : s.statement(o.id)) {
            LocalDate date = LocalDate.parse((String) row.get("date"));
            boolean typeOk = row.get("type").equals("credit") ? credit : debit;
            boolean found = search.isEmpty() || List.of("indent_number", "vehicle_number", "receipt_number", "driver").stream()
                    .anyMatch(k -> ((String) row.get(k)).toLowerCase().contains(search));
            if (typeOk && found && (from == null || !date.isBefore(from)) && (to == null || !date.isAfter(to))) rows.add(row);
        }
        if (!r.q("sort_order").equalsIgnoreCase("asc")) Collections.reverse(rows);
        Map<String, Object> data = map("formatted_outstanding_balance", Store.balance(s.outstanding(o.id)), "records", rows);
        if (r.q("paginate").equals("true")) {
            int perPage = Math.max(1, r.q("per_page").isEmpty() ? 10 : parseInt(r.q("per_page")));
            int page = Math.max(1, r.q("page").isEmpty() ? 1 : parseInt(r.q("page")));
            int total = rows.size();
            List<Map<String, Object>> slice = rows.subList(Math.min((page - 1) * perPage, total), Math.min(page * perPage, total));
            data.put("records", slice);
            data.put("pagination", map("count", slice.size(), "current_page", page, "per_page", perPage, "total", total,
                    "total_pages", (total + perPage - 1) / perPage));
        }
        return ok("", data);
    }

    // ---------------------------------------------------------------- indents and alerts

    /** Checks the vehicle, driver, product, fill type, quantity and date of an indent or alert, then writes them into the order. */
    private static void order(Store s, Req r, Outlet o, Store.Order into, Errors e, boolean notPast) {
        String vehicleId = r.s("vehicle");
        Vehicle v = s.vehicle(parseInt(vehicleId));
        if (vehicleId.isEmpty()) e.add("vehicle", "The vehicle field is required.");
        else if (v == null) e.add("vehicle", "The selected vehicle is invalid.");
        String driverId = r.s("driver");
        Driver d = s.driver(parseInt(driverId));
        if (!driverId.isEmpty() && d == null) e.add("driver", "The selected driver is invalid.");
        Product p = Store.product(o, parseInt(e.required(r, "product")));
        if (p == null && !r.s("product").isEmpty()) e.add("product", "The selected product is not sold at this outlet.");
        String fillType = e.required(r, "fill_type");
        double amount = 0, litre = 0;
        if (fillType.equals("amount")) amount = e.number(r, "amount", 1, 5e7);
        else if (fillType.equals("litre")) litre = e.number(r, "litre", 0.01, 500000);
        else if (!fillType.isEmpty() && !fillType.equals("full_tank")) e.add("fill_type", "The selected fill type is invalid.");
        String fillDate = e.required(r, "fill_date");
        LocalDate date = parseDate(fillDate);
        if (!fillDate.isEmpty() && date == null) e.add("fill_date", "The fill date is not a valid date.");
        else if (date != null && notPast && date.isBefore(Store.today())) e.add("fill_date", "The fill date must be today or later.");
        e.check();
        s.fill(into, o, v, d, p);
        into.fillType = fillType;
        into.amount = amount;
        into.litre = litre;
        into.fillDate = date.toString();
        into.editable = !fillType.equals("full_tank") && r.bool("is_editable");
    }

    private static Indent indent(Store s, Req r, Outlet o) {
        int id = r.pathInt(2);
        return s.indents.stream().filter(i -> i.id == id && i.outletId == o.id).findFirst()
                .orElseThrow(() -> new ApiError(404, "Indent not found."));
    }

    /** status=pending lists the pending ones, status=all (or none) every indent; newest fill date first. */
    static Object indents(Store s, Req r) {
        Outlet o = outlet(s, r);
        String status = r.q("status");
        return ok("", s.indents.stream()
                .filter(i -> i.outletId == o.id && (status.isEmpty() || status.equals("all") || status.equals(i.status)))
                .sorted(Comparator.comparing((Indent i) -> i.fillDate).thenComparingInt(i -> i.id).reversed())
                .map(Store::json).collect(Collectors.toList()));
    }

    static Object createIndent(Store s, Req r) {
        Outlet o = outlet(s, r);
        if (!o.type.equals("e-indent") || !o.active || o.blacklisted) {
            throw new ApiError(403, "E-indents can't be raised at " + o.name + ".");
        }
        Indent i = new Indent();
        order(s, r, o, i, new Errors(), true);
        i.id = ++s.nextId;
        i.number = "IND-" + s.nextIndentNumber++;
        i.indentDate = Store.today().toString();
        i.status = "pending";
        i.price = Store.product(o, i.productId).price;
        s.indents.add(i);
        Map<String, Object> m = Store.json(i);
        m.put("alert_exist", s.alerts.stream().anyMatch(a -> a.outletId == o.id && a.vehicleId == i.vehicleId));
        return ok("Indent raised successfully", m);
    }

    static Object updateIndent(Store s, Req r) {
        Outlet o = outlet(s, r);
        Indent i = indent(s, r, o);
        if (!i.status.equals("pending")) throw new ApiError(409, "Only pending indents can be edited.");
        order(s, r, o, i, new Errors(), true);
        i.price = Store.product(o, i.productId).price;
        return ok("Indent updated successfully", Store.json(i));
    }

    /** A pending indent is marked deleted; any other (a notification) is removed. */
    static Object deleteIndent(Store s, Req r) {
        Outlet o = outlet(s, r);
        Indent i = indent(s, r, o);
        if (i.status.equals("pending")) {
            i.status = "deleted";
            return ok("Indent deleted successfully", null);
        }
        s.indents.remove(i);
        return ok("Notification deleted successfully", null);
    }

    /** POST adds an alert, PUT replaces one; a vehicle has at most one alert per outlet. */
    static Object saveAlert(Store s, Req r) {
        Outlet o = outlet(s, r);
        int index = -1;
        if (r.method.equals("PUT")) {
            int id = r.pathInt(2);
            for (int k = 0; k < s.alerts.size(); k++) if (s.alerts.get(k).id == id && s.alerts.get(k).outletId == o.id) index = k;
            if (index < 0) throw new ApiError(404, "Alert not found.");
        }
        Errors e = new Errors();
        double interval = e.number(r, "filling_interval", 1, 90);
        if (interval != Math.floor(interval)) e.add("filling_interval", "The filling interval must be a whole number of days.");
        Alert a = new Alert();
        order(s, r, o, a, e, false);
        int id = index < 0 ? 0 : s.alerts.get(index).id;
        if (s.alerts.stream().anyMatch(x -> x.outletId == o.id && x.vehicleId == a.vehicleId && x.id != id)) {
            throw new ApiError(409, "An alert already exists for Vehicle/Machine " + a.vehicleNumber + ".");
        }
        a.id = index < 0 ? ++s.nextId : id;
        a.interval = (int) interval;
        if (index < 0) s.alerts.add(a);
        else s.alerts.set(index, a);
        return ok(index < 0 ? "Alert added successfully" : "Alert updated successfully", Store.json(a));
    }

    static Object deleteAlert(Store s, Req r) {
        Outlet o = outlet(s, r);
        int id = r.pathInt(2);
        if (!s.alerts.removeIf(a -> a.id == id && a.outletId == o.id)) throw new ApiError(404, "Alert not found.");
        return ok("Alert deleted successfully", null);
    }

    /** The snap bill of an indent: a plain generated image. */
    static Object bill(Store s, Req r) {
        String url = Store.BILL_URL + r.match.group(1) + ".png";
        if (s.indents.stream().noneMatch(i -> url.equals(i.snapBill))) throw new ApiError(404, "Not found.");
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, y % 16 < 2 && x > 10 && x < 110 ? 0x9E9E9E : 0xFAFAFA);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- vehicles and drivers

    static Object saveVehicle(Store s, Req r) {
        boolean edit = r.method.equals("PUT");
        Vehicle v = edit ? s.vehicle(r.pathInt(1)) : new Vehicle();
        if (v == null) throw new ApiError(404, "Vehicle not found.");
        Errors e = new Errors();
        String number = e.required(r, "vehicle_number").toUpperCase();
        if (!number.isEmpty() && (number.length() < 3 || number.length() > 16)) {
            e.add("vehicle_number", "The vehicle number must be between 3 and 16 characters.");
        } else if (s.vehicles.stream().anyMatch(x -> x != v && x.number.equalsIgnoreCase(number))) {
            e.add("vehicle_number", "The vehicle number has already been taken.");
        }
        String type = e.required(r, "vehicle_type");
        if (!type.isEmpty() && !s.vehicleTypes.contains(type)) e.add("vehicle_type", "The selected vehicle type is invalid.");
        String brand = r.s("brand"), model = r.s("vehicle_model"), tank = r.s("tank_capacity");
        if (brand.length() > 20) e.add("brand", "The brand may not be greater than 20 characters.");
        if (model.length() > 20) e.add("vehicle_model", "The vehicle model may not be greater than 20 characters.");
        double capacity = tank.isEmpty() ? 0 : e.number(r, "tank_capacity", 1, 9999);
        double mileage = e.number(r, "mileage", 0.1, 100);
        e.check();
        v.number = number;
        v.type = type;
        v.brand = brand;
        v.model = model;
        v.tank = tank.isEmpty() ? "" : Store.money(capacity);
        v.mileage = Store.money(mileage);
        if (!edit) {
            v.id = ++s.nextId;
            s.vehicles.add(v);
        }
        return ok(edit ? "Vehicle updated successfully" : "Vehicle added successfully", Store.json(v));
    }

    static Object deleteVehicle(Store s, Req r) {
        int id = r.pathInt(1);
        if (!s.vehicles.removeIf(v -> v.id == id)) throw new ApiError(404, "Vehicle not found.");
        return ok("Vehicle deleted successfully", null);
    }

    static Object saveDriver(Store s, Req r) {
        boolean edit = r.method.equals("PUT");
        Driver d = edit ? s.driver(r.pathInt(1)) : new Driver();
        if (d == null) throw new ApiError(404, "Driver not found.");
        Errors e = new Errors();
        String first = e.required(r, "first_name"), last = e.required(r, "last_name");
        String mobile = e.format(r, "mobile", MOBILE, "must be 10 digits");
        if (s.drivers.stream().anyMatch(x -> x != d && x.mobile.equals(mobile))) e.add("mobile", "The mobile has already been taken.");
        String licence = r.s("licence_number").toUpperCase();
        if (!licence.isEmpty() && (licence.length() < 8 || licence.length() > 20)) {
            e.add("licence_number", "The licence number must be between 8 and 20 characters.");
        }
        e.check();
        d.first = first;
        d.last = last;
        d.mobile = mobile;
        d.licence = licence;
        if (!edit) {
            d.id = ++s.nextId;
            s.drivers.add(d);
        }
        return ok(edit ? "Driver updated successfully" : "Driver added successfully", Store.json(d));
    }

    static Object deleteDriver(Store s, Req r) {
        int id = r.pathInt(1);
        if (!s.drivers.removeIf(d -> d.id == id)) throw new ApiError(404, "Driver not found.");
        return ok("Driver deleted successfully", null);
    }

    // ---------------------------------------------------------------- settings and profile

    static Object setCallType(Store s, Req r) {
        Errors e = new Errors();
        String type = e.required(r, "type");
        if (!type.isEmpty() && !type.equals("otp") && !type.equals("none")) e.add("type", "The selected type is invalid.");
        e.check();
        s.customer.callType = type;
        return ok("Call type updated successfully", map("call_type", type));
    }

    static Object updatePersonal(Store s, Req r) {
        Errors e = new Errors();
        String first = e.required(r, "first_name"), address = e.required(r, "address");
        String pincode = e.format(r, "pincode", PINCODE, "must be 6 digits");
        e.check();
        s.customer.first = first;
        s.customer.last = r.s("last_name");
        s.customer.address = address;
        s.customer.pincode = pincode;
        return ok("Profile updated successfully", s.user());
    }

    /** Step one of an email change: texts an OTP for the new address to the primary mobile. */
    static Object verifyEmail(Store s, Req r) {
        Errors e = new Errors();
        String email = e.format(r, "email", EMAIL, "must be a valid email address");
        if (email.equalsIgnoreCase(s.customer.email)) e.add("email", "The email is the same as the current one.");
        e.check();
        s.issueOtp("email:" + email.toLowerCase());
        return ok("OTP sent to your primary mobile", null);
    }

    static Object updateEmail(Store s, Req r) {
        String email = r.s("email");
        otp(s, "email:" + email.toLowerCase(), r);
        s.customer.email = email;
        return ok("Email updated successfully", s.user());
    }

    /** Step two of a mobile change: the OTP from common/otp buys a token for the last step. */
    static Object verifyActionOtp(Store s, Req r) {
        otp(s, "action", r);
        s.mobileChangeToken = s.randomToken();
        return ok("OTP verified", map("token", s.mobileChangeToken));
    }

    /** Step four: texts an OTP to the new number. */
    static Object verifyMobile(Store s, Req r) {
        Errors e = new Errors();
        String mobile = e.format(r, "mobile", MOBILE, "must be 10 digits");
        if (mobile.equals(s.customer.mobile)) e.add("mobile", "The mobile is the same as the current one.");
        e.check();
        s.issueOtp("mobile:" + mobile);
        return ok("OTP sent to " + mobile, null);
    }

    static Object updateMobile(Store s, Req r) {
        if (s.mobileChangeToken == null || !s.mobileChangeToken.equals(r.s("token"))) {
            throw new ApiError(422, "The verification has expired, start again.", Map.of("token", List.of("The verification has expired, start again.")));
        }
        String mobile = r.s("mobile");
        otp(s, "mobile:" + mobile, r);
        s.customer.mobile = mobile;
        s.mobileChangeToken = null;
        return ok("Mobile updated successfully", s.user());
    }

    static Object updateContact(Store s, Req r) {
        Errors e = new Errors();
        String contact = e.format(r, "contact", MOBILE, "must be 10 digits");
        if (contact.equals(s.customer.mobile)) e.add("contact", "The alternate number must differ from the primary mobile.");
        e.check();
        otp(s, "action", r);
        s.customer.contact = contact;
        return ok("Alternate number updated successfully", s.user());
    }

    static Object removeContact(Store s, Req r) {
        otp(s, "action", r);
        s.customer.contact = "";
        return ok("Alternate number removed successfully", s.user());
    }
}
