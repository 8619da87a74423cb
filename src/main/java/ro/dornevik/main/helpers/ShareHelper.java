/*
 * Turns an app entity into a shareable link and opens the app's share menu with it. shareContent
 * copies a type label, id, name, description, image and website URL from the model matching
 * entityType. It attaches these, with the current city name, to a BranchUniversalObject and
 * LinkProperties, and passes a callback that receives the link and an error. The share menu
 * appears only when no error is returned and the activity is still alive.
 */
package ro.dornevik.main.helpers;

import android.app.Activity;
import android.view.View;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.NewsArticle;
import ro.dornevik.main.model.Offer;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.board.Board;
import ro.dornevik.main.models.incidents.IncidentReport;

public class ShareHelper {

  /**
   * entityType selects which fields are read, and object must be of the model class its case
   * expects. A null object returns at once, and an entity type without a case returns without
   * sharing.
   */
  public static void shareContent(EntityTypes.EntityType entityType, Object object, final Activity activity, final View mContentView) {

    if(object == null) {
      return;
    }

    String objectType = null;
    String objectID = null;
    String description = null;
    String name = null;
    String imageUrl = null;
    String websiteUrl = null;

    switch (entityType) {
      case ARTICLE: {
        if(object instanceof NewsArticle) {
          NewsArticle article = (NewsArticle) object;
          objectType = "article";
          objectID = String.valueOf(article.getId());
          name = article.getName();
          imageUrl = article.getCoverUrl();
          description = article.getContent();
          websiteUrl = article.getDornevikWebsiteUrl();
        }
        break;
      }
      case BOARD: {
        if(object instanceof Board) {
          Board board = (Board) object;
          objectType = "board";
          objectID = String.valueOf(board.getId());
          name = board.getName();
          imageUrl = board.getImageUrl();
          description = board.getDescription();
          websiteUrl = board.getDornevikPageUrl();
        }
        break;
      }
      case OFFER: {
        if(object instanceof Offer) {
          Offer offer = (Offer) object;
          objectType = "offer";
          objectID = String.valueOf(offer.getId());
          name = offer.getName();
          imageUrl = offer.getPhotoUrl();
          description = offer.getDescription();
          websiteUrl = offer.getDornevikPageUrl();
        }
        break;
      }
      case EVENT_GROUP: {
        if(object instanceof Event) {
          Event event = (Event) object;
          objectType = "event";
          objectID = String.valueOf(event.getId());
          name = event.getName();
          imageUrl = event.getCoverUrl();
          description = event.getDescription();
          websiteUrl = event.getDornevikWebsiteUrl();
        }
        break;
      }
      // Every Place2-based case reads the same getters and differs only in the type label: brand,
      // place, tourist_route, webcam, bus_route, page_destination or group_place_category.
      case BRAND: {
        if(object instanceof Place2) {
          Place2 place = (Place2) object;
          objectType = "brand";
          objectID = String.valueOf(place.getId());
          name = place.getName();
          imageUrl = place.getCoverUrl();
          description = place.getDescription();
          websiteUrl = place.getDornevikPageUrl();
        }
        break;
      }
      case PLACE: {
        if(object instanceof Place2) {
          Place2 place = (Place2) object;
          objectType = "place";
          objectID = String.valueOf(place.getId());
          name = place.getName();
          imageUrl = place.getCoverUrl();
          description = place.getDescription();
          websiteUrl = place.getDornevikPageUrl();
        }
        break;
      }
      case TOUR_ROUTE: {
        if(object instanceof Place2) {
          Place2 place = (Place2) object;
          objectType = "tourist_route";
          objectID = String.valueOf(place.getId());
          name = place.getName();
          imageUrl = place.getCoverUrl();
          description = place.getDescription();
          websiteUrl = place.getDornevikPageUrl();
        }
        break;
      }
      case WEBCAM: {
        if(object instanceof Place2) {
          Place2 place = (Place2) object;
          objectType = "webcam";
          objectID = String.valueOf(place.getId());
          name = place.getName();
          imageUrl = place.getCoverUrl();
          description = place.getDescription();
          websiteUrl = place.getDornevikPageUrl();
        }
        break;
      }
      case BUS_ROUTE: {
        if(object instanceof Place2) {
          Place2 place = (Place2) object;
          objectType = "bus_route";
          objectID = String.valueOf(place.getId());
          name = place.getName();
          imageUrl = place.getCoverUrl();
          description = place.getDescription();
          websiteUrl = place.getDornevikPageUrl();
        }
        break;
      }
      case PAGE_DESTINATION: {
        if(object instanceof Place2) {
          Place2 place = (Place2) object;
          objectType = "page_destination";
          objectID = String.valueOf(place.getId());
          name = place.getName();
          imageUrl = place.getCoverUrl();
          description = place.getDescription();
          websiteUrl = place.getDornevikPageUrl();
        }
        break;
      }
      case PLACE_GROUP: {
        if(object instanceof Place2) {
          Place2 place = (Place2) object;
          objectType = "group_place_category";
          objectID = String.valueOf(place.getId());
          name = place.getName();
          imageUrl = place.getCoverUrl();
          description = place.getDescription();
          websiteUrl = place.getDornevikPageUrl();
        }
        break;
      }
      // Incidents have no image or description: the summary becomes the name and imageUrl stays
      // null, so no image is attached below.
      case INCIDENT: {
        if (object instanceof IncidentReport) {
          IncidentReport incidentReport = (IncidentReport) object;
          objectType = "incident";
          objectID = String.valueOf(incidentReport.getId());
          name = incidentReport.getSummary();
          websiteUrl = incidentReport.getDornevikWebsiteUrl();
        }
        break;
      }
      default:
        return;
    }

    // Final copies let the anonymous callback below read these values.
    final String shareTitle = name;
    final String shareDescription = description;
    final String shareImage = imageUrl;

    // The path is the type label and the id; for example, an article with id 42 gives article/42.
    String branchUrl = objectType + "/" + objectID;
    BranchUniversalObject branchUniversalObject = new BranchUniversalObject();
    branchUniversalObject.a(branchUrl);
    branchUniversalObject.b(description);
    // The same type label and id also travel as the controller and objectID values, alongside the
    // current city's name.
    branchUniversalObject.a("controller", objectType);
    branchUniversalObject.a("objectID", objectID);
    branchUniversalObject.a("city", EVAppController.getInstance().getAppSettings().getCurrentCity().getName());
    // Name and image are attached only when present.
    if (name != null) {
      branchUniversalObject.d(name);
    }

    if (imageUrl != null) {

      branchUniversalObject.c(imageUrl);
    }

    LinkProperties linkProperties = new LinkProperties();
    // The entity's website page is stored under the $desktop_url key.
    linkProperties.a("$desktop_url", websiteUrl);
    linkProperties.a(100);

    // No link is requested for a missing or finishing activity.
    if (activity != null && !activity.isFinishing()) {

      branchUniversalObject.a(activity, linkProperties, new io.branch.referral.b.d_2() {
        @Override
        public void a(String url, io.branch.referral.d_2 error) {
          // The activity is checked again when the result arrives; on a non-null error nothing is
          // shown and the user gets no message.
          if (activity != null && !activity.isFinishing()) {
            if (error == null) {
              // The helper in the share subpackage has the same simple name as this class, hence
              // the fully qualified call. It receives the title, description and image captured
              // above plus the returned link.
              ro.dornevik.main.helpers.share.ShareHelper.showShareMenu(shareTitle, shareDescription, shareImage, url, activity, mContentView);
            }
          }
        }
      });
    }
  }
}
