// Stand-in for the Audience Network SDK (com.facebook.ads), which is not served here: what every
// ad is; listeners receive it.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
