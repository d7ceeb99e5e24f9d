/*
 * Stand-in server (not the real image host): placeholder PNG images for the addresses the other
 * answers give (/images/product/<id>[-<n>].png, /images/team/<team>.png, /images/league/<league>.png,
 * ...) and for the linked sites' logos (/content/content/<domain>/<domain>-horizontal-logo.png).
 * Each is drawn at request time, at the size asked for (h and w, as the app appends them):
 * the subject's colour from the data file with one solid shape in a contrasting colour, a
 * different shape for each kind of picture and for each alternate product view.
 */
package com.dalbenex.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ImageService implements Endpoints {
    public static final int DEFAULT_SIZE = 300;
    public static final int MAX_SIZE = 2048;
    private static final Pattern IMAGE = Pattern.compile("([a-z-]+)(?:/([^/]+?))?\\.png");
    private static final Pattern PRODUCT = Pattern.compile("(\\d+)(?:-(\\d+))?");
    private static final Pattern SITE_LOGO = Pattern.compile("([a-z0-9-]+)/\\1-horizontal-logo\\.png");

    private enum Figure { BLOCK, CIRCLE, DIAMOND, TRIANGLE, STRIPE }

    @Override
    public void register(Routes routes) {
        routes.mount("/images/", this::image);
        routes.mount("/content/content/", this::siteLogo);
    }

    // A linked site's logo, in the colour that the data file's loyalty logoColors gives its domain
    Reply siteLogo(Request request) throws MapiError, IOException {
        Matcher path = SITE_LOGO.matcher(request.pathAfter("/content/content/"));
        String color = path.matches() ? request.data().loyalty.logoColors.get(path.group(1)) : null;
        if (color == null) {
            throw MapiError.notFound("No logo of that site");
        }
        return new Reply(200, "image/png", png(Color.decode(color), Figure.STRIPE, DEFAULT_SIZE, DEFAULT_SIZE / 3));
    }

    Reply image(Request request) throws MapiError, IOException {
        Matcher path = IMAGE.matcher(request.pathAfter("/images/"));
        if (!path.matches()) {
            throw MapiError.notFound("No such image");
        }
        String kind = path.group(1);
        String name = path.group(2);
        StoreData data = request.data();
        String color;
        Figure figure;
        switch (kind + (name == null ? "" : "/")) {
            case "logo":
                color = data.site.logoColor;
                figure = Figure.CIRCLE;
                break;
            case "product/": {
                Matcher product = PRODUCT.matcher(name);
                StoreData.Product found = product.matches() ? data.product(Long.parseLong(product.group(1))) : null;
                if (found == null) {
                    throw MapiError.notFound("No image of product " + name);
                }
                color = found.hex;
                // The main view and each alternate view get their own shape.
                int view = product.group(2) == null ? 1 : Integer.parseInt(product.group(2));
                figure = new Figure[]{Figure.BLOCK, Figure.TRIANGLE, Figure.CIRCLE}[(view - 1) % 3];
                break;
            }
            case "team/":
            case "team-banner/": {
                StoreData.Team team = null;
                for (StoreData.Team candidate : data.teams) {
                    if (BrowseEndpoints.slug(candidate.name).equals(name)) {
                        team = candidate;
                    }
                }
                if (team == null) {
                    throw MapiError.notFound("No image of team " + name);
                }
                color = team.color;
                figure = kind.equals("team") ? Figure.CIRCLE : Figure.STRIPE;
                break;
            }
            case "league/": {
                StoreData.League league = data.league(name);
                if (league == null) {
                    throw MapiError.notFound("No image of league " + name);
                }
                color = league.color;
                figure = Figure.DIAMOND;
                break;
            }
            case "player/": {
                StoreData.Player player = null;
                for (StoreData.Player candidate : data.players) {
                    if (candidate.id.equals(name)) {
                        player = candidate;
                    }
                }
                StoreData.Team team = player == null ? null : data.team(player.team);
                if (team == null) {
                    throw MapiError.notFound("No image of player " + name);
                }
                color = team.color;
                figure = Figure.TRIANGLE;
                break;
            }
            case "banner/":
                if (name.equals("sale")) {
                    color = data.site.styles.get("SaleTextColor");
                } else if (name.matches("\\d+") && Integer.parseInt(name) < data.promos.size()) {
                    color = data.promos.get(Integer.parseInt(name)).color;
                } else {
                    throw MapiError.notFound("No banner " + name);
                }
                figure = Figure.STRIPE;
                break;
            case "modal/":
                color = data.promos.get(data.interstitialModal.promo).color;
                figure = Figure.STRIPE;
                break;
            case "countdown/":
                color = data.countdownTimer.sliverBackgroundColor;
                figure = Figure.STRIPE;
                break;
            default:
                throw MapiError.notFound("No such image");
        }
        int height = size(request.query("h"));
        int width = size(request.query("w"));
        // One dimension alone ("h=0&w=200") gives a square.
        if (height == 0) {
            height = width == 0 ? DEFAULT_SIZE : width;
        }
        if (width == 0) {
            width = height;
        }
        return new Reply(200, "image/png", png(Color.decode(color), figure, width, height));
    }

    static byte[] png(Color background, Figure figure, int width, int height) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        // White on dark colours, near-black on light ones, so the shape always shows.
        double luminance = 0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue();
        g.setColor(luminance < 150 ? Color.WHITE : new Color(0x22, 0x22, 0x22));
        g.fill(shape(figure, width, height));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Shape shape(Figure figure, int width, int height) {
        double side = Math.min(width, height) * 0.5;
        double x = (width - side) / 2;
        double y = (height - side) / 2;
        switch (figure) {
            case CIRCLE:
                return new Ellipse2D.Double(x, y, side, side);
            case DIAMOND:
                return polygon(width / 2.0, y, x + side, height / 2.0, width / 2.0, y + side, x, height / 2.0);
            case TRIANGLE:
                return polygon(width / 2.0, y, x + side, y + side, x, y + side);
            case STRIPE:
                return new RoundRectangle2D.Double(width * 0.1, height * 0.4, width * 0.8, height * 0.2, side / 5, side / 5);
            default:
                return new RoundRectangle2D.Double(x, y, side, side, side / 5, side / 5);
        }
    }

    private static Shape polygon(double... points) {
        Path2D.Double path = new Path2D.Double();
        path.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        path.closePath();
        return path;
    }

    private static int size(String value) throws MapiError {
        if (value == null) {
            return 0;
        }
        try {
            return Math.max(0, Math.min(MAX_SIZE, Integer.parseInt(value)));
        } catch (NumberFormatException e) {
            throw MapiError.badRequest("Image sizes are whole numbers");
        }
    }
}
