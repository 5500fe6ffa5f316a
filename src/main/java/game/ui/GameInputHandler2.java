/*
 * Forwards platform key, touch, update and paint callbacks to the current host context held by
 * Game2, and does nothing while no host is set. Key events go first to the host's top widget, and
 * its keyInput receives them only when that widget returns false. Input handlers stamp the shared
 * static lastActivityTime. Each callback logs and swallows its exceptions so a failure does not
 * reach the caller. updateState advances the banners and pages, and onLoad paints them, drawing
 * the banner overlays after the pages so they sit on top.
 */
package game.ui;

public final class GameInputHandler2 extends BaseScreen {

    /**
     * Static and public, so every instance and any other class read and write the same timestamp;
     * it is set at class load and refreshed by each key and pointer callback, but not by
     * updateState or onLoad.
     */
    public static long lastActivityTime = System.currentTimeMillis();
    /**
     * Remembers the position of the last press, so a press that arrives without a matching release
     * can be closed at that spot.
     */
    private GridCell tickTimer = new GridCell();
    /**
     * True from onTouchDown until the next onTouchUp.
     */
    private boolean pointerDown;
   
    @Override
    public final void onKeyTyped(char key) {

        try {
        	lastActivityTime = System.currentTimeMillis();
            if(Game2.getInstance().host != null) {
                // A false result means the top widget did not consume the character, so it is
                // handed to keyInput instead.
                if(!Game2.getInstance().host.top.typeChar(key)) {
                    Game2.getInstance().host.top.keyInput.queueChar(key);
                }
            }
        } catch (Exception e) {
        	Util.logError(e);
        }
    }

    @Override
    public final void onKeyDown(int key) {
        try {
        	lastActivityTime = System.currentTimeMillis();
            if(Game2.getInstance().host != null) {
                // Same fallback as onKeyTyped: keyInput sees the key press only when pressKey
                // reports it unhandled.
                if(!Game2.getInstance().host.top.pressKey(key)) {
                    Game2.getInstance().host.top.keyInput.onKeyDown(key);
                }
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public final void onKeyUp(int key) {
        try {
        	lastActivityTime = System.currentTimeMillis();
            if(Game2.getInstance().host != null) {
                // The release is offered to sendKeyCommand first, and keyInput.onKeyUp runs only
                // on a false result.
                if(!Game2.getInstance().host.top.sendKeyCommand(key)) {
                    Game2.getInstance().host.top.keyInput.onKeyUp(key);
                }
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public final void updateState() {
        try {
            if(Game2.getInstance().host == null) {
                return;
            }

            GameContext screen = Game2.getInstance().host;

            try {
                // The four banner singletons are advanced on every tick in this fixed order,
                // before the host and its pages.
                ScrollBanner.startThreads().update();
                TipBanner.startThreads().update();
                ListBanner.startThreads().update();
                MessagePanel2.startThreads().update();
                screen.onShow();
                int pageIndex = 0;

                while(true) {
                    // After the last page has been refreshed, updated and drawn, goBack is called
                    // on TextureUtil.screen, unless the top widget is a VietKeyboard or that
                    // screen is null.
                    if(pageIndex >= screen.pages.size()) {
                        if(!(screen.top instanceof VietKeyboard) && TextureUtil.screen != null) {
                            TextureUtil.screen.goBack();
                        }
                        break;
                    }

                    WidgetContainer window;
                    (window = (WidgetContainer)screen.pages.elementAt(pageIndex)).refreshHitAreas();
                    window.updateAll();
                    window.drawAll();
                    ++pageIndex;
                }
            } catch (Exception e) {
                Util.logError(e);
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public final void onLoad(Graphics graphics) {
        try {
            if(Game2.getInstance().host == null) {
                return;
            }

            GameContext screen = Game2.getInstance().host;

            try {
                int pageIndex = 0;

                while(true) {
                    // Once every page is painted, banner overlays go on top. A GameScreen shows
                    // all four only when clearDragWidget().canClose() holds, a PlainScreen shows
                    // none, and any other context shows three, without MessagePanel2.
                    if(pageIndex >= screen.pages.size()) {
                        if(screen instanceof GameScreen) {
                            if(GameScreen.clearDragWidget().canClose()) {
                                ScrollBanner.startThreads().draw(graphics);
                                TipBanner.startThreads().draw(graphics);
                                ListBanner.startThreads().draw(graphics);
                                MessagePanel2.startThreads().paint(graphics);
                            }
                        } else if(!(screen instanceof PlainScreen)) {
                            ScrollBanner.startThreads().draw(graphics);
                            TipBanner.startThreads().draw(graphics);
                            ListBanner.startThreads().draw(graphics);
                        }
                        break;
                    }

                    // Render each page window
                    WidgetContainer page = (WidgetContainer)screen.pages.elementAt(pageIndex);
                    page.paintTranslated(graphics);

                    // While WidgetContainer.paused is set, only the page itself is painted and its
                    // children are skipped.
                    if(!WidgetContainer.paused) {
                        int componentIndex = 0;
                        while(true) {
                            if(componentIndex >= page.children.size()) {
                                break;
                            }

                            Component2 component = (Component2)page.children.elementAt(componentIndex);
                            // Only children with no skin are painted here, and children whose
                            // parent is a VietKeyboard are left out.
                            if(component.skin == null && !(component.parent instanceof VietKeyboard)) {
                                component.paintTranslated(graphics);
                            }
                            ++componentIndex;
                        }
                    }

                    ++pageIndex;
                }
            } catch (Exception e) {
                Util.logError(e);
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public final void onDrag(int x, int y) {
        try {
        	lastActivityTime = System.currentTimeMillis();
            if(Game2.getInstance().host != null) {
                Game2.getInstance().host.top.onPointerDragged(x, y);
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public final void onTouchDown(int x, int y) {
        try {
        	lastActivityTime = System.currentTimeMillis();
            // If no release followed the previous press, a release is synthesized at the stored
            // position first, so the host sees a release before the new press.
            if(this.pointerDown) {
                this.onTouchUp(this.tickTimer.x, this.tickTimer.y);
            }

            this.pointerDown = true;
            this.tickTimer.setPosition(x, y);
            if(Game2.getInstance().host != null) {
                Game2.getInstance().host.top.onPointerPressed(x, y);
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public final void onTouchUp(int x, int y) {
        try {
        	lastActivityTime = System.currentTimeMillis();
            this.pointerDown = false;
            if(Game2.getInstance().host != null) {
                // The release goes to the host itself through forwardPointerReleased, while press
                // and drag go to its top widget.
                Game2.getInstance().host.forwardPointerReleased(x, y);
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }
}
