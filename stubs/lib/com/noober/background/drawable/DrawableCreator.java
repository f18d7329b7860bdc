package com.noober.background.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for BackgroundLibrary's DrawableCreator: a Builder that makes a GradientDrawable with a
 * shape, a solid colour and an intrinsic size (sizes in px; the app passes Float or Int values).
 */
public class DrawableCreator {

    public enum Shape { Rectangle, Oval }

    public static class Builder {
        private Shape shape = Shape.Rectangle;
        private Integer solidColor;
        private float sizeWidth = -1;
        private float sizeHeight = -1;

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setSolidColor(int color) {
            this.solidColor = color;
            return this;
        }

        public Builder setSizeWidth(float width) {
            this.sizeWidth = width;
            return this;
        }

        public Builder setSizeWidth(int width) {
            return setSizeWidth((float) width);
        }

        public Builder setSizeHeight(float height) {
            this.sizeHeight = height;
            return this;
        }

        public Builder setSizeHeight(int height) {
            return setSizeHeight((float) height);
        }

        public Drawable build() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(shape == Shape.Oval ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            // no colour set: transparent, so the drawable only takes up room (divider/spacing use)
            drawable.setColor(solidColor != null ? solidColor : 0x00000000);
            drawable.setSize(Math.round(sizeWidth), Math.round(sizeHeight));
            return drawable;
        }
    }
}
