/*
 * Switches a CircleCard between three exclusive states by setting one of three child views to full
 * opacity and the other two to zero, and by setting the card background to white for Disconnected
 * or black otherwise. The child views are looked up once in the constructor. A null card is
 * accepted: state is still recorded, but no view is touched.
 */
package com.zalbevia.pico.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.airbnb.lottie.LottieAnimationView;
import com.zalbevia.picocromocon.R;

public final class CircleCardController {
  private TextView disconnectedLabel;
  private TextView readyLabel;
  private View scanningLayout;
  private LottieAnimationView scanningAnimation;

  public enum CardState {
    Disconnected, Ready, Scanning
  }

  private CircleCard card;
  private CardState state = null;

  public CircleCardController(CircleCard card) {
    this.card = card;
    if (card != null) {
      disconnectedLabel = card.findViewById(R.id.lblDisconnected);
      readyLabel = card.findViewById(R.id.lblReady);
      scanningLayout = card.findViewById(R.id.layScanning);
      scanningAnimation = card.findViewById(R.id.aniScanning);
    }
  }

  public final boolean hasVisibleCard() {
    return card != null && card.isCardShown();
  }

  public final void setState(CardState state, boolean animate) {
    // The first state is applied without animation.
    animate = this.state != null && animate;
    // Repeating the current state does nothing, so Scanning's animation is not restarted. The
    // state is stored even when the card is null, so a later call with that same state still
    // returns here.
    if (state == this.state) return;
    this.state = state;
    if (card == null) return;
    // The animated branch fades each view to its target alpha; the other branch sets it at once.
    if (animate) {
      disconnectedLabel.animate().alpha(this.state == CardState.Disconnected ? 1 : 0);
      readyLabel.animate().alpha(this.state == CardState.Ready ? 1 : 0);
      scanningLayout.animate().alpha(this.state == CardState.Scanning ? 1 : 0);
    }
    else {
      disconnectedLabel.setAlpha(state == CardState.Disconnected ? 1 : 0);
      readyLabel.setAlpha(this.state == CardState.Ready ? 1 : 0);
      scanningLayout.setAlpha(this.state == CardState.Scanning ? 1 : 0);
    }
    card.setCardBackgroundColor(ContextCompat.getColor(card.getContext(), this.state == CardState.Disconnected
      ? android.R.color.white : android.R.color.black));
    if (this.state == CardState.Scanning) {
      scanningAnimation.playAnimation();
    }
  }

  public final void updateCard(boolean show, boolean animate) {
    if (card != null) card.setCardShown(show, animate);
  }
}
