/*
 * Receives a request to share info to the given network type.
 */
package kz.tv7.boom;

import kz.tv7.boom.models.ShareInfoModel;

public interface SocialShareNotifier {
	public void doSocialShare(int shareType, ShareInfoModel info);
}
