/*
 * Subtype of SocialNetworkListener that adds no methods of its own.
 */
package com.dalsavia.games.social.impl;

public interface FacebookSocialListener extends SocialNetworkListener
{
}
