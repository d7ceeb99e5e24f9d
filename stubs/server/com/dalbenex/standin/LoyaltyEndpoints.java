/*
 * Stand-in server (not the real store API): the FanCash loyalty program. GET loyalty gives the page
 * copy of each state (from the data file); loyalty/enroll makes an unenrolled account a member
 * linked to this site ("linked" + "just-enrolled"); loyalty/link invites a member of another site
 * ("unlinked") to link ("invited-to-link"). Linked members earn and spend FanCash at checkout
 * (Totals).
 */
package com.dalbenex.standin;

import com.dalbenex.standin.ShopState.Customer;

public class LoyaltyEndpoints implements Endpoints {

    @Override
    public void register(Routes routes) {
        routes.get("loyalty", ShopState.locked(this::layout))
                .post("loyalty/enroll", ShopState.locked(this::enroll))
                .post("loyalty/link", ShopState.locked(this::link));
    }

    // GET loyalty -> MapiLoyaltyLayout
    Reply layout(Request request) throws MapiError {
        ShopData.Loyalty loyalty = request.data().loyalty;
        if (loyalty == null) {
            throw MapiError.notFound("This store has no loyalty program.");
        }
        return Reply.json(loyalty.layout.deepCopy());
    }

    // POST loyalty/enroll -> MapiLoyaltyEnroll
    Reply enroll(Request request) throws MapiError {
        Customer customer = ShopState.of(request).requireCustomer(request);
        if (!ShopState.UNENROLLED.equals(customer.loyaltyStatus)) {
            throw MapiError.badRequest("You are already a FanCash member.");
        }
        customer.loyaltyStatus = ShopState.LINKED;
        customer.enrollmentAction = ShopState.JUST_ENROLLED;
        if (!customer.linkedSites.contains(request.data().site.siteId)) {
            customer.linkedSites.add(request.data().site.siteId);
        }
        return Reply.json(Json.obj("Success", true, "Customer", AccountEndpoints.user(request, customer, true, null)));
    }

    // POST loyalty/link: a member of another site is invited to link this one.
    Reply link(Request request) throws MapiError {
        Customer customer = ShopState.of(request).requireCustomer(request);
        if (ShopState.LINKED.equals(customer.loyaltyStatus)) {
            throw MapiError.badRequest("Your FanCash account is already linked to this store.");
        }
        if (!ShopState.UNLINKED.equals(customer.loyaltyStatus)) {
            throw MapiError.badRequest("Join FanCash first.");
        }
        customer.enrollmentAction = ShopState.INVITED_TO_LINK;
        return Reply.empty();
    }
}
